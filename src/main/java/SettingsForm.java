/*
 * Shows sound and vibration checkboxes and pushes every toggle straight to the game through
 * setOptions. Its Back command then returns to the pause menu or the main menu, whichever the
 * MIDlet chose through returnToPause before showing the form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public class SettingsForm extends Form implements CommandListener, ItemStateListener
{
	private 						N40_EN_HalloweenShooterMIDlet 	midlet;
	private 						ShooterCanvas 					game;
	private 			 			Command 							backCommand;
	
	// Menu structure
	private static final	String[] 						options=
	{
		"Sound", 
		"Vibration",
	};
	
	/**
	 * Because this field is static, the flag is shared across instances; it is read only when a
	 * command fires.
	 */
	public static int returnToPause = 0;
	
	public SettingsForm(N40_EN_HalloweenShooterMIDlet midlet, ShooterCanvas game) 
	{
		super("Settings");
		this.midlet	= midlet;
		this.game	= game;
		backCommand	= new Command("Back", Command.BACK, 1);
		
		addCommand(backCommand);
		setCommandListener(this);
		setItemStateListener(this);
		
		// Build the options with checkboxes, remember values from game
		ChoiceGroup cg = new ChoiceGroup("", Choice.MULTIPLE, options, null);
		// The checkboxes are seeded once, at construction, from the game's flags; index 0 is sound
		// and index 1 is vibration, following the order of options.
		cg.setSelectedIndex(0,this.game.soundOn);
		cg.setSelectedIndex(1,this.game.vibrationOn);
		append(cg);
	}
	
	public void itemStateChanged(Item item)
	{
		// Update options of the game when an option was toggled
		if (item instanceof ChoiceGroup)
			game.setOptions( ((ChoiceGroup)item).isSelected(0), ((ChoiceGroup)item).isSelected(1) );
	}
	
	public void commandAction(Command c, Displayable d)
	{
		// Any command lands here, and only Back is added.
		if (returnToPause == 1)
			midlet.showPauseMenu();
		else
			midlet.showMainMenu();
	}
}
