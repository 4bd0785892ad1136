package com.teldalia.kt.utils;

/**
 * Keys and values of the chat events handed to MessageChatHandlerService.
 */
public class DataBroadcasts {

	public static final String EXTRA_DATA_TYPE = "extra_data_type";
	public static final String EXTRA_DATA_STATE = "extra_data_state";
	/**
	 * The only type MessageChatHandlerService acts on. Intents with any other type are dropped.
	 */
	public static final int MESSAGE_VALUE_NOTIFY_VOICE_SEND_STATE = 1;
}
