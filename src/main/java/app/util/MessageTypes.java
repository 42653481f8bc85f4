/*
 * Maps a message type code to its localized label from string resources. Only 2, 4 and 5 have
 * labels; any other code gives "".
 */
package app.util;

import android.content.Context;

import com.pellara.sspro.R;

public class MessageTypes {
	
	public static String getMessageTypeText(Context context, int type) {
		
		String result = "";
		
		if (type == 2) {
			result = context.getText(R.string.mt_2).toString();
		} 
		else if (type == 4) {
			result = context.getText(R.string.mt_4).toString();
		}
		else if (type == 5) {
			result = context.getText(R.string.mt_5).toString();
		}
		
		return result;
	}
}
