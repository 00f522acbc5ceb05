import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener
{
	private 			N40_EN_HalloweenShooterMIDlet 	midlet;
	private 			ShooterCanvas 					game;
	private 			Command 						selectCommand,
														exitCommand;
	
	// Menu structure
	private static final	String[] 						items=
	{
		"New game",
		"Continue game",    
		"Settings",
		"High scores",
		"Instructions",
		"About",
		"Exit game",
	};
	
	MainMenu(N40_EN_HalloweenShooterMIDlet midlet, ShooterCanvas game) 
	{
		super("Menu", List.IMPLICIT);
		this.midlet	= midlet;
		this.game	= game;
		
		// Add the items from the list	
		for (int i=0;i<this.items.length;i++)
		{
			append(items[i], null);
		}
		
		// Build Select and Exit commands and add to the Menu screen
		selectCommand	= new Command("Select", Command.OK, 1);
		exitCommand		= new Command("Exit", Command.EXIT, 1);
		
		addCommand(selectCommand);
		addCommand(exitCommand);
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// Find out which menu item was selected (the menu item's text)
		String sel = getString(getSelectedIndex());
		
		// Select and Exit commands
		if (c == selectCommand || c == List.SELECT_COMMAND)
		{
			// Start new game
			if (sel.equals(items[0])) 
			{
				// The new state is set before the canvas is shown.
				game.newGame();
				midlet.showGame();
			}
			// Resume saved game
			else if (sel.equals(items[1])) 
			{
				// Continue calls retry(), not newGame().
				game.retry();
				midlet.showGame();
			}
			// Options
			else if (sel.equals(items[2]))
			{
				midlet.showSettingsFromMenu();
			}
			// High score
			else if (sel.equals(items[3]))
			{
				// High scores open name entry on the canvas, so the canvas is shown, not a
				// separate screen.
				game.showHighScores();
				midlet.showGame();
			}
			// Instructions
			else if (sel.equals(items[4]))
			{
				midlet.showInstructions();
			}
			// About
			else if (sel.equals(items[5]))
			{
				midlet.showAbout();
			}
			// Exit
			else if (sel.equals(items[6])) 
				game.exitToMidlet();
		} 
		
		else if (c == exitCommand) 
		{
			System.out.println("Selected R");
			// Both Exit paths go through game.exitToMidlet.
			game.exitToMidlet(); 
		}
	}
}
