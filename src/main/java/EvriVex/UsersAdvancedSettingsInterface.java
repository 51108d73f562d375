package EvriVex;

/**
 * What UsersAdvancedSettingsControl reports to the view: 2 busy (true), 3 a message (false while
 * loading, true while saving), 5 the BMC refused the request or has no account service, 0 load
 * done, 1 save done.
 */
public interface UsersAdvancedSettingsInterface {
	void updateState(int state, boolean value);

	void updateState(int state, boolean value, String message);
}
