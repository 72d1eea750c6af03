/*
 * Declares what game code needs from a platform multiplayer layer: quick-match search, friend
 * invitations, the connection and pause lifecycle, byte messaging to other players, player count
 * and index, sign-in, achievements and toast messages.
 */
package com.fenlavex.interfaces;

public abstract interface PvPCommunicator
{ 
	public abstract void searchForQuickGame(int minOpponents, int maxOpponents);
	
	public abstract void inviteFriends(int minPlayers, int maxPlayers);
	
	public abstract void setLeaveOnRoomCreated();
	
	public abstract void onInvitationAccepted();
	
	public abstract void onInvitationDeclined();
	
	public abstract void onPause();

	public abstract void onResume();
	
	public abstract void connect();
	
	public abstract void disconnect();
	
	/**
	 * The varargs parameter lets callers pass either loose bytes or an existing byte array;
	 * sendReliableMsg takes the same form.
	 */
	public abstract void sendUnreliableMsg(byte... message);
	
	public abstract void sendReliableMsg(byte... message);

	public abstract boolean isConnected();
	
	public abstract int getPlayersConnected();
	
	public abstract int getPlayerIndex();
	
	public abstract void signInSilently();
	
	public abstract void showAchievements();
	
	public abstract boolean unlockAchievement(String achievementId);

	public abstract void startGame();

	public abstract void showToast(String message);
}
