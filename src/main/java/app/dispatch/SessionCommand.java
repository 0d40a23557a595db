/*
 * Represents a session command in one of two forms. It is either a nonzero predefined code, or a
 * custom action string with extras that uses code 0. It also converts the command to and from a
 * Bundle. The code constructor rejects 0 and fills in an empty action and empty extras, while the
 * custom constructor fixes the code at 0 and copies the extras. fromBundle picks the constructor
 * from the stored code.
 */
package app.dispatch;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.Arrays;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import com.google.common.collect.ImmutableList;

import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_GET_CHILDREN;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_GET_ITEM;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_GET_LIBRARY_ROOT;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_GET_SEARCH_RESULT;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_SEARCH;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_SUBSCRIBE;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_LIBRARY_UNSUBSCRIBE;
import static androidx.media3.session.SessionCommand.COMMAND_CODE_SESSION_SET_RATING;

public final class SessionCommand {
	public final int commandCode;
	public final String customAction;
	public final Bundle extras;

	/**
	 * One-element list holding the rating command code.
	 */
	public static final ImmutableList singletonCodes = ImmutableList.of(COMMAND_CODE_SESSION_SET_RATING);

	public static final ImmutableList codeSet;

	static {
		// The library command codes, gathered into one fixed, ordered list.
		Object[] codes = {COMMAND_CODE_LIBRARY_GET_LIBRARY_ROOT, COMMAND_CODE_LIBRARY_SUBSCRIBE, COMMAND_CODE_LIBRARY_UNSUBSCRIBE, COMMAND_CODE_LIBRARY_GET_CHILDREN, COMMAND_CODE_LIBRARY_GET_ITEM, COMMAND_CODE_LIBRARY_SEARCH, COMMAND_CODE_LIBRARY_GET_SEARCH_RESULT};
		// copyOf rejects a null element, as the element check before it did.
		codeSet = ImmutableList.copyOf(codes);
	}

	public static final String FIELD_COMMAND_CODE = Util.intToStringMaxRadix(0);
	public static final String FIELD_CUSTOM_ACTION = Util.intToStringMaxRadix(1);
	public static final String FIELD_EXTRAS = Util.intToStringMaxRadix(2);

	public SessionCommand(int commandCode) {
		// Code 0 marks a custom command, so such a command must come through the action
		// constructor instead.
		Assertions.checkArgument(commandCode != 0, "commandCode shouldn't be COMMAND_CODE_CUSTOM");
		this.commandCode = commandCode;
		this.customAction = "";
		this.extras = Bundle.EMPTY;
	}

	public static SessionCommand fromBundle(Bundle bundle) {
		// A missing code reads as 0, so the bundle is then decoded as a custom command.
		int code = bundle.getInt(FIELD_COMMAND_CODE, 0);
		if (code != 0) {
			return new SessionCommand(code);
		} else {
			String action = bundle.getString(FIELD_CUSTOM_ACTION);
			// A custom command needs its action, so if the action is absent this throws
			// NullPointerException.
			if (action == null) throw null;

			Bundle extras = bundle.getBundle(FIELD_EXTRAS);
			if (extras == null) extras = Bundle.EMPTY;

			return new SessionCommand(action, extras);
		}
	}

	public final Bundle toBundle() {
		Bundle bundle = new Bundle();
		// All three fields are written for both kinds of command, so fromBundle can branch on the
		// code alone.
		bundle.putInt(FIELD_COMMAND_CODE, commandCode);
		bundle.putString(FIELD_CUSTOM_ACTION, customAction);
		bundle.putBundle(FIELD_EXTRAS, extras);
		return bundle;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof SessionCommand)) {
			return false;
		}
		SessionCommand other = (SessionCommand) o;

		if (commandCode != other.commandCode) {
			return false;
		}

		// The extras are not compared, so two commands that differ only in their extras are equal.
		boolean textEquals = TextUtils.equals(this.customAction, other.customAction);

		return textEquals;
	}

	@Override
	public final int hashCode() {
		int code = this.commandCode;
		String action = this.customAction;

		// Hashes the same two fields that equals compares, so equal commands always get equal
		// hashes.
		Object[] values = new Object[]{action, code};

		return Arrays.hashCode(values);
	}

	public SessionCommand(String customAction, Bundle extras) {
		this.commandCode = 0;
		if (customAction == null) throw null;
		this.customAction = customAction;
		if (extras == null) throw null;
		// Copies the bundle, so later top-level changes to the caller's extras do not reach this
		// command.
		this.extras = new Bundle(extras);
	}
}
