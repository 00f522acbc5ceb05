import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PauseMenu extends List implements CommandListener
{
	private 			N40_EN_HalloweenShooterMIDlet 	midlet;
	private 			ShooterCanvas 					game;
	private 			Command 						selectCommand;
	
	// Menu structure
	private static final	String[] 						items=
	{
		"Resume game",
		"Settings",
		"Back to title",
	};
	
	PauseMenu(N40_EN_HalloweenShooterMIDlet midlet, ShooterCanvas game) 
	{
		super("Paused", List.IMPLICIT);
		this.midlet	= midlet;
		this.game	= game;
		
		// Add the items from the list	
		for (int i=0;i<this.items.length;i++)
		{
			append(items[i], null);
		}
		
		// Build the Select command and add it to the menu screen
		selectCommand	= new Command("Select", Command.OK, 1);
		addCommand(selectCommand);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		
		
		
		// Find out which menu item was selected (the menu item's text)
		String sel = getString(getSelectedIndex());
		
		// Select command
		if (c == selectCommand || c == List.SELECT_COMMAND)
		{
			if (sel.equals(items[0]))
			{
				// Moves levelStartTime forward by the milliseconds since game.pauseTime, so that
				// interval is not counted; 4000 ms later the start moves 4000 ms. This is done
				// before resumeGame.
				game.levelStartTime += (new Date().getTime()-game.pauseTime);
				game.resumeGame();
				midlet.showGame();
			}
			else if (sel.equals(items[1]))
			{
				midlet.showSettingsFromPause();
			}
			// Back to title
			else if (sel.equals(items[2]))
			{
				// The title is drawn on the game canvas, which is why the canvas is shown next.
				game.showTitle();
				midlet.showGame();
			}
		} 
		
		

	}
}
