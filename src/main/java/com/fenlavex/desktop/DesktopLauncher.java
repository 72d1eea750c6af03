/*
 * Starts the game on a desktop in a fixed, non-resizable 480x800 portrait window and passes a
 * DesktopCommunicator to Main. The application is subclassed only to swap in an input whose text
 * prompt opens a Swing input dialog on a new thread. The answer is handed back through
 * postRunnable, so the listener always runs on the render thread.
 */
package com.fenlavex.desktop;

import javax.swing.JOptionPane;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.fenlavex.moy6.Main;

public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Moy 6");
		config.setWindowedMode(480, 800);
		config.setResizable(false);
		new Lwjgl3Application(new Main(new DesktopCommunicator()), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					// LWJGL3 has no text input of its own: ask with a dialog and answer on the render thread
					@Override
					public void getTextInput(final Input.TextInputListener listener, final String title, final String text, String hint) {
						// The dialog blocks until the player answers, so it gets its own thread
						// and the render loop keeps running meanwhile.
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String answer = JOptionPane.showInputDialog(null, title, text);
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										// showInputDialog returns null when the dialog is
										// cancelled or closed, which becomes canceled(); an empty
										// answer still goes to input().
										if (answer == null) listener.canceled(); else listener.input(answer);
									}
								});
							}
						}).start();
					}
				};
			}
		};
	}
}
