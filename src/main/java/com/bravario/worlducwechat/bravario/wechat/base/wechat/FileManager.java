/*
 * Wraps a Smack FileTransferManager, created from an XMPP connection, in a lazily created
 * process-wide singleton.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.pubsub.Subscription;

public class FileManager {
	private static FileManager fileManager = null;

	private String myRecord2Dirs = "";
	private String myThumb2Dirs = "";
	private String myImage2Dirs = "";

	private FileTransferManager fileTransferManager = null;

	private FileManager(XMPPConnection conn) {
		fileTransferManager = new FileTransferManager(conn);
	}

	/**
	 * The connection matters only on the first call; later calls return the existing instance and
	 * ignore conn.
	 */
	public static FileManager getInstance(XMPPConnection conn) {
		if (fileManager == null) {
			fileManager = new FileManager(conn);
		}
		return fileManager;
	}

	// File sending is not implemented; always returns null
	public Subscription.State sendFile(int bravarioId, String filePath, int fileType,
			String fileRemark) {
		// The friend is resolved by numeric id, and the lookup must return a non-null FriendInfo
		// because isOnline is called on it directly.
		FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(bravarioId);
		if (fInfo.isOnline()) {
		}
		return null;
	}

	private final class RecFileTransferListener implements FileTransferListener {
		@Override
		public void fileTransferRequest(FileTransferRequest fileRequest) {
		}
	}
}
