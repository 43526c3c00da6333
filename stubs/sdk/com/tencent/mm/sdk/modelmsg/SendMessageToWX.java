// Stand-in for the WeChat SDK's send-message request (com.tencent.mm.sdk.modelmsg.SendMessageToWX):
// scene 0 is a chat, 1 Moments.
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
