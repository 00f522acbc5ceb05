/*
 * Builds the game canvas and every menu and form screen once, as fields, and switches which one
 * the Display shows. The canvas is handed to the menus and the settings form so that they can
 * drive the game directly. The lifecycle callbacks show the canvas and start its thread, stop the
 * thread on pause, and save before stopping on destroy. The other screens call the show methods to
 * navigate between themselves.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class N40_EN_HalloweenShooterMIDlet extends MIDlet
{
	/**
	 * Field initializers run in textual order, so the canvas must stay first; the screens below
	 * receive it in their constructors.
	 */
	private ShooterCanvas 		game	 	= new ShooterCanvas(this);
	private MainMenu 			mainMenu 	= new MainMenu(this, game);
	private SettingsForm 		settings 	= new SettingsForm(this, game);
	private InstructionsForm 	instructions= new InstructionsForm(this);
	private AboutForm			about		= new AboutForm(this);
	private PauseMenu			pauseMenu   = new PauseMenu(this, game);

	// MIDlet specific methods follows:
	
	protected void startApp() throws MIDletStateChangeException
	{	
		
		if (game != null) 
		{
			Display.getDisplay(this).setCurrent(game);
			game.startThread();
		}
	}
	
	protected void pauseApp()
	{	
		if (game != null) 
		{
			game.stopThread();
		}
	}
	
	protected void destroyApp(boolean unconditional)
	{
		if (game != null) 
		{
			// Saving happens before the thread is stopped.
			game.saveAndClose();
			game.stopThread();
		}
	}
	
	//Application specific methods
	void resetGame()
	{
		if(game != null)
		{
			game.startNewGame();
		}
		
	}
	
	void quit()
	{
		// Calling destroyApp explicitly is needed because notifyDestroyed does not invoke
		// destroyApp itself.
		destroyApp(false);
		notifyDestroyed();
	}
	
	public void showMainMenu()
	{
		if(mainMenu != null)
		{
			Display.getDisplay(this).setCurrent(mainMenu);
		}
	}
	
	public void showSettingsFromMenu()
	{
		if(settings != null)
		{	
			// A value of 0 makes the Back command in SettingsForm return to the main menu, and 1
			// makes it return to the pause menu.
			settings.returnToPause = 0;
			Display.getDisplay(this).setCurrent(settings);
		}
	}
	
	public void showSettingsFromPause()
	{
		if(settings != null)
		{	
			settings.returnToPause = 1;
			Display.getDisplay(this).setCurrent(settings);
		}
	}
	
	public void showInstructions()
	{
		if(instructions != null)
		{
			Display.getDisplay(this).setCurrent(instructions);
		}
	}
	
	public void showAbout()
	{
		if(about != null)
		{
			Display.getDisplay(this).setCurrent(about);
		}
	}
	
	public void showPauseMenu()
	{
		if(pauseMenu != null)
		{
			Display.getDisplay(this).setCurrent(pauseMenu);
		}
	}
	
	public void showGame()
	{
		if(game != null)
		{
			Display.getDisplay(this).setCurrent(game);
		}	
	}
}
