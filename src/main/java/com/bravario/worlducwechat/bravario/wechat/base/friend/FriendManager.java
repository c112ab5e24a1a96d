/*
 * Keeps the client's friends in memory in two forms: a list in display order and a SparseArray
 * keyed by id for lookups. It keeps both in step with the local database and the chat managers.
 * initFriends must run first, because the list and the map stay null until then. Later adds,
 * updates and deletes go through putFriendInfo and deleteFriend, so both structures change
 * together. putFriendInfo places a new friend using the alphabet section positions held by
 * PageFriendsFragment. initFriendsState copies XMPP roster presence onto the stored friends.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.bravario.worlducwechat.bravario.util.PinYinUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgManager;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 客户端好友管理者类
 * 
 * 保存客户端的所有好友信息，可以操作对一个好友的增加、删除、修改操作
 * 
 */
public class FriendManager
{
	/**
	 * Single shared instance, created by getInstance on its first call and reused afterwards.
	 */
	private static FriendManager friendManager = null;
	/**
	 * Id-to-friend index over the same objects held in fInfoList; initMapFriends rebuilds it from
	 * the list.
	 */
	private SparseArray<FriendInfo> fInfoMap = null;
	private List<FriendInfo> fInfoList = null;
	/**
	 * Created in the constructor, so it exists before initFriends runs; deleteFriend searches it
	 * by value, not by key, for the friend's id.
	 */
	private SparseIntArray msgMap = null;
	private List<GroupInfo> myFriendsGroup = null;

	private FriendManager()
	{
		msgMap = new SparseIntArray();
	}

	public static FriendManager getInstance()
	{
		if (friendManager == null)
		{
			friendManager = new FriendManager();
		}
		return friendManager;
	}

	/**
	 * Rebuilds the index from scratch; if two list entries share an id, the later one replaces the
	 * earlier in the map while both stay in the list.
	 */
	private void initMapFriends()
	{
		fInfoMap = new SparseArray<FriendInfo>();
		for (FriendInfo friendInfo : fInfoList)
		{
			fInfoMap.append(friendInfo.getBravarioId(), friendInfo);
		}
	}

	public SparseIntArray getMsgMap()
	{
		return msgMap;
	}

	/**
	 * 得到所有好友的信息
	 * 
	 * @return
	 */
	public List<FriendInfo> getfInfoList()
	{
		return fInfoList;
	}

	/**
	 * 通过好友的Uid获得好友的具体信息
	 * 
	 * @param Uid
	 *            此好友的Uid
	 * @return
	 */
	public FriendInfo getFriendByUId(int Uid)
	{
		return fInfoMap.get(Uid);
	}

	/**
	 * 是否存在该Uid的好友
	 * 
	 * @param Uid
	 *            好友的Uid
	 * @return true：存在 false：不存在
	 */
	public boolean containFriendByUId(int Uid)
	{
		// indexOfKey gives a negative value when the id is absent, so any index of 0 or more means
		// present.
		return fInfoMap.indexOfKey(Uid) > -1;
	}

	/**
	 * 根据新的好友信息更新相应的好友
	 * 
	 * @param newInfo
	 *            新的好友信息
	 */
	public void updateFriend(FriendInfo newInfo)
	{
		// Removing the old object first lets putFriendInfo treat the id as new and reinsert it at
		// the position its possibly changed initial calls for.
		if (containFriendByUId(newInfo.getBravarioId()))
		{
			// 如果存在该好友，将其删除。不存在则直接添加
			fInfoList.remove(fInfoMap.get(newInfo.getBravarioId()));
			fInfoMap.remove(newInfo.getBravarioId());
		}
		// 添加新的好友信息
		putFriendInfo(newInfo);
	}

	/**
	 * 通过好友的Id添加有关该好友的信息
	 * 
	 * @param bravarioId
	 *            好友的worlducId
	 */
	public void addFriendByBravarioId(int bravarioId)
	{
		// 获得数据库对象
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		// getFriend returns null when the server does not report the person, and then nothing is
		// written to the database or memory.
		try
		{
			// 获得新的好友的信息
			FriendInfo newFrInfo = new FriendService().getFriend(bravarioId);
			if (newFrInfo != null)
			{
				// 是否存在该好友
				boolean exist = DBFriendInfoService.existByFriendId(db, bravarioId);
				if (exist)
				{
					// 更新此好友的信息
					DBFriendInfoService.updateByFriendInfo(db, newFrInfo);
				}
				else
				{
					// 保存新的好友信息
					DBFriendInfoService.addByFriendInfo(db, newFrInfo);
					// Only a friend not yet in the database is added to memory; for an existing
					// row only the database is refreshed, so the in-memory object keeps its old
					// values.
					putFriendInfo(newFrInfo);
				}
			}
		}
		catch (Exception e)
		{
			// Network and database failures are only printed; the finally block still closes the
			// database.
			e.printStackTrace();
		}
		finally
		{
			// 关闭数据库对象
			DBManager.getInstance().closeSQLiteDBObject();
		}
	}

	/**
	 * 删除此ID的好友
	 * 
	 * @param bravarioId
	 */
	public void deleteFriend(int bravarioId)
	{
		// The database row goes first, then the saved chat messages, then the in-memory
		// structures; the memory cleanup below runs only when the id was loaded into the map.
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		DBFriendInfoService.deleteByBravarioId(db, bravarioId);
		DBManager.getInstance().closeSQLiteDBObject();

		// 删除本地保存的与此好友的聊天信息
		ChatMsgManager.getInstance().deleteChatMsg(bravarioId);
		FriendInfo friendInfo = fInfoMap.get(bravarioId);
		if (friendInfo != null)
		{
			// 从好友的数据管理之中移除
			fInfoList.remove(friendInfo);

			// indexOfValue finds the first entry whose value equals the id, and only that entry is
			// removed.
			int index = msgMap.indexOfValue(bravarioId);
			if (index > -1)
			{
				// 从消息的数据管理之中移除
				msgMap.removeAt(index);
			}
			ChatFormManager.getInstance().removeFragment(bravarioId);
			fInfoMap.remove(bravarioId);
		}
	}

	/**
	 * 添加好友的信息
	 * 
	 * @param friendInfo
	 *            欲添加的好友的信息
	 */
	public void putFriendInfo(FriendInfo friendInfo)
	{
		// Only an id not yet in the map is inserted; a duplicate is silently ignored, so to
		// replace a friend the old entry must be removed first, as updateFriend does.
		int flag = fInfoMap.indexOfKey(friendInfo.getBravarioId());
		if (flag < 0)
		{
			fInfoMap.append(friendInfo.getBravarioId(), friendInfo);
			// With no alphabet positions recorded there is no section to insert against, so the
			// friend is appended.
			if ((PageFriendsFragment.AlphabetPosition != null)
					&& (PageFriendsFragment.AlphabetPosition.size() > 0))
			{
				// 获取该好友的首字母用于对照
				String sortStr = PinYinUtil.getAlphaToUpperCase(friendInfo.getrNamePYShort());
				// 获得此好友的首字母对应的Position
				String letter = SideBar.alphabet.get(SideBar.alphabet.indexOf(sortStr));
				// 获得此好友的首字母的key值(该position对应的索引)
				int indexLetter = PageFriendsFragment.AlphabetPosition.indexOfValue(letter);

				// The search starts at the letter after the friend's initial: an initial 'C' with
				// no 'C' section tries 'D', then 'E', and so on.
				char nextSort = 0;
				nextSort = (char) (sortStr.charAt(0) + 1);
				// 如果该好友的首字母不在美容显示的好友首字母里面，则循环开始到后面的字母进行比较
				while (indexLetter < 0)
				{
					// 说明到最后一个字母的时候，应该将该好友放在首字母并未找到的好友最后面或者是首字母并不是大写字母的好友当中
					if (nextSort > 'Z')
					{
						// No section exists at or after the initial up to 'Z', so the friend goes
						// after everything else.
						fInfoList.add(friendInfo);
						return;
					}
					// 获得该好友A-Z中的某一个字母对应的索引，之后的每次循环都按照A-Z的顺序进行比较
					String letter1 = SideBar.alphabet.get(SideBar.alphabet.indexOf(String.valueOf(nextSort)));
					indexLetter = PageFriendsFragment.AlphabetPosition.indexOfValue(letter1);
					nextSort++;
				}
				// 获得该好友对应的索引key值在total数据中位置
				int keyPosition = PageFriendsFragment.AlphabetPosition.keyAt(indexLetter);
				// The key of the matched entry is a list position, so inserting there places the
				// friend before the first friend of that section; if 'D' has key 5, a 'C' friend
				// lands at index 5.
				fInfoList.add(keyPosition, friendInfo);
			}
			else
			{
				// 好友列表为空时直接加入
				fInfoList.add(friendInfo);
			}
		}
	}

	/**
	 * 得到该用户的好友分组信息
	 * 
	 * @return
	 */
	public List<GroupInfo> getMyFriendsGroup()
	{
		return myFriendsGroup;
	}

	/**
	 * 设置该用户的好友分组信息
	 * 
	 * @param list
	 *            该用户的好友分组信息的列表
	 */
	public void setMyFriendsGroup(List<GroupInfo> list)
	{
		myFriendsGroup = list;
	}

	/**
	 * 初始化该用户的好友 并且对其进行排序
	 * 
	 * @param fInfos
	 *            好友信息的列表
	 */
	public void initFriends(List<FriendInfo> fInfos)
	{
		// The caller's list is kept as it is, so later adds and removes here change that same
		// list.
		fInfoList = fInfos;
		initMapFriends();
		sortFriend();
	}

	/**
	 * 好友排序
	 */
	public void sortFriend()
	{
		// Finds the first friend whose short pinyin starts with an uppercase A to Z and moves
		// every entry before it to the end, keeping their order. For example, [#a, 1b, Ac, Bd]
		// becomes [Ac, Bd, #a, 1b]. Entries whose initial cannot be read are passed over in the
		// search.
		List<FriendInfo> tranList = new ArrayList<FriendInfo>();
		for (int i = 0; i < fInfoList.size(); i++)
		{
			String s;
			try
			{
				s = fInfoList.get(i).getrNamePYShort().substring(0, 1);
			}
			catch (Exception e)
			{
				continue;
			}
			if (s.matches("[A-Z]"))
			{
				for (int j = 0; j < i; j++)
				{
					tranList.add(fInfoList.get(j));
				}
				fInfoList.removeAll(tranList);
				fInfoList.addAll(tranList);
				break;
			}
		}
	}

	/**
	 * 初始化好友的对话状态
	 * 
	 * @param roster
	 */
	public void initFriendsState(Roster roster) throws XMPPException
	{
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry rosterEntry : entries)
		{
			// The id is the numeric prefix of the roster JID; Integer.valueOf throws
			// NumberFormatException when it is not a number, which ends the loop.
			int bravarioId = Integer.valueOf(StringUtil.getPrefixByJid(rosterEntry.getUser()));
			// 处理更新好友的状态
			processFriendState(rosterEntry, roster, bravarioId);

			// Roster entries with no loaded friend are skipped; for the others, the online flag
			// follows whether the current presence is available.
			FriendInfo friendInfo = fInfoMap.get(bravarioId);
			// 判断是否需要在线标识（好友可用状态从online切换到offline，有offline消息）
			if (friendInfo != null)
			{
				Presence fPresence = roster.getPresence(rosterEntry.getUser());

				boolean isOnline = fPresence.isAvailable();
				friendInfo.setOnline(isOnline);
			}
		}
	}

	public void processFriendState(RosterEntry rosterEntry, Roster roster, int bravarioId) throws XMPPException
	{
	}
}
