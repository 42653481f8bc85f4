/*
 * saveMember writes the member id, type and due time in one call. The two readers return 0 until
 * it has run.
 */
package app.settings;

import android.content.Context;

import app.util.PrefsUtil;

public class MemberSettings {

	public static long getMemberId(Context context) {
		return PrefsUtil.getLong(context, "MEMBER_ID", 0);
	}

	public static int getMemberType(Context context) {
		return PrefsUtil.getInt(context, "MEMBER_TYPE", 0);
	}

	public static void saveMember(Context context, long memberId, int memberType, long dueTime) {
		PrefsUtil.putLong(context, "MEMBER_ID", memberId);
		PrefsUtil.putInt(context, "MEMBER_TYPE", memberType);
		PrefsUtil.putLong(context, "DUE_TIME", dueTime);
	}
}
