/*
 * Orders FriendInfo contacts by the upper-case letter that PinYinUtil derives from each one's full
 * pinyin name. "@" always sorts first and "#" always sorts last. Otherwise the letters are
 * compared in alphabetical order.
 */
package com.bravario.worlducwechat.bravario.util;

import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.util.Comparator;

/**
 * @类名: PinyinComparator
 * @功能描述: 对ListView联系人按拼音进行排序
 * 
 */
public class PinyinComparator implements Comparator<FriendInfo> {

    @Override
    public int compare(FriendInfo o1, FriendInfo o2) {

        String py1 = PinYinUtil.getAlphaToUpperCase(o1.getrNameQuanPin());
        String py2 = PinYinUtil.getAlphaToUpperCase(o2.getrNameQuanPin());
        // 排序规则1，判断是否为特殊字符，如果不是则按照A~Z字母进行排序
        if (py1.equals(py2)) {
            return 0;
        } else if (py1.equals("@") || py2.equals("#")) {
            return -1;
        } else if (py1.equals("#") || py2.equals("@")) {
            return 1;
        } else {
            // 排序规则2，按字母顺序比较
            return py1.compareTo(py2);
        }
    }

}
