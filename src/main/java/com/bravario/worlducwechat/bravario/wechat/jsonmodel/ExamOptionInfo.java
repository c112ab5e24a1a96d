/*
 * Builds the option rows for one exam question and marks which rows a taken answer selects.
 * getOptionInfos numbers options from 1, letters them through ExamAnswer.getIntegerToString, and
 * sets isCheck wherever a row's position matches the answer. The true/false branch instead emits
 * two fixed rows, T at position 1 and F at position 0.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.ArrayList;
import java.util.List;

public class ExamOptionInfo {
	private int position;
	private String letter;
	private String data;
	private boolean isCheck;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	// questionType 1: single choice, 2/3: several choices, otherwise true/false
	public static List<ExamOptionInfo> getOptionInfos(List<String> options,
			Object takeAnswer, int questionType) {
		List<ExamOptionInfo> optionInfos = new ArrayList<ExamOptionInfo>();
		// options must be non-null in the choice branches; the true/false branch never reads it.
		if (questionType == 1) {
			// With no answer, every row is left unchecked.
			if (takeAnswer == null) {
				for (int i = 0; i < options.size(); i++) {
					ExamOptionInfo op = new ExamOptionInfo();
					op.setData(options.get(i));
					op.setPosition(i + 1);
					op.setLetter(ExamAnswer.getIntegerToString(op.getPosition()));
					optionInfos.add(op);
				}
			} else {
				Integer answerId = 0;
				// The answer is taken as a truncated Double or as an Integer; any other type fails
				// the cast.
				if (takeAnswer instanceof Double) {
					answerId = ((Double) takeAnswer).intValue();
				} else {
					answerId = (Integer) takeAnswer;
				}
				for (int i = 0; i < options.size(); i++) {
					ExamOptionInfo op = new ExamOptionInfo();
					op.setData(options.get(i));
					op.setPosition(i + 1);
					op.setLetter(ExamAnswer.getIntegerToString(op.getPosition()));
					// An answer of 2.0 checks only the second row, lettered B.
					if ((i + 1) == answerId) {
						op.setCheck(true);
					}
					optionInfos.add(op);
				}
			}
		} else if (questionType == 2
				|| questionType == 3) {
			if (takeAnswer == null) {
				for (int i = 0; i < options.size(); i++) {
					ExamOptionInfo op = new ExamOptionInfo();
					op.setData(options.get(i));
					op.setPosition(i + 1);
					op.setLetter(ExamAnswer.getIntegerToString(op.getPosition()));
					optionInfos.add(op);
				}
			} else {
				ArrayList<Integer> answerIds = new ArrayList<Integer>();
				// An answer that is not a list leaves answerIds empty, so no row is checked.
				if (takeAnswer instanceof ArrayList) {
					try {
						List<Double> temp = (ArrayList<Double>) takeAnswer;
						for (Double doubleKey : temp) {
							int j = doubleKey.intValue();
							answerIds.add(j);
						}
					} catch (Exception e) {
						// Reached when an element is not a Double, as with a list of Integer; the
						// list is then used directly as integers.
						answerIds = (ArrayList<Integer>) takeAnswer;
					}
				}
				for (int i = 0; i < options.size(); i++) {
					ExamOptionInfo op = new ExamOptionInfo();
					op.setData(options.get(i));
					op.setPosition(i + 1);
					op.setLetter(ExamAnswer.getIntegerToString(op.getPosition()));
					// Each row is compared with every answer id, so [1.0, 3.0] checks rows A and
					// C.
					for (int j = 0; j < answerIds.size(); j++) {
						if ((i + 1) == answerIds.get(j)) {
							op.setCheck(true);
						}
					}
					optionInfos.add(op);
				}
			}
		} else {
			ExamOptionInfo rightPosion = new ExamOptionInfo();
			rightPosion.setData("正确");
			rightPosion.setPosition(1);
			rightPosion.setLetter("T");
			ExamOptionInfo errorPosion = new ExamOptionInfo();
			errorPosion.setData("错误");
			errorPosion.setPosition(0);
			errorPosion.setLetter("F");
			if (takeAnswer != null) {
				Integer answerId = 0;
				if (takeAnswer instanceof Double) {
					answerId = ((Double) takeAnswer).intValue();
				} else {
					answerId = (Integer) takeAnswer;
				}
				// A value of 1 checks T; any other value, such as 0, checks F.
				if (answerId == 1) {
					rightPosion.setCheck(true);
				} else {
					errorPosion.setCheck(true);
				}
			}
			optionInfos.add(rightPosion);
			optionInfos.add(errorPosion);
		}
		return optionInfos;
	}
}
