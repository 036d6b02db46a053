/*
 * Builds a fixed dialog with the translated title above the logo and an OK button below, all set
 * when it is constructed. The OK button's action command is matched in actionPerformed to dispose
 * the dialog, and onDialogClose disposes it as well, so every way out ends in dispose.
 */
package mergetool.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import mergetool.util.resources.ImageLoader;
import mergetool.util.resources.Translator;

/**
 * Shows the program's title and logo. OK, Escape and the window's close button all close it.
 */
public class AboutDialog extends MTAbstractDialog implements ActionListener
{
	MergeTool mergeTool;
	
	JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
	JLabel logoLabel = new JLabel();
	JLabel titleLabel = new JLabel();
	JButton buttonOK = new JButton();
	
	public AboutDialog(MergeTool mergeTool, String title, boolean modal)
	{
		super(mergeTool.getFrame(), title, modal);
		
		this.mergeTool = mergeTool;
		setResizable(false);
		
		// Any failure while building the layout is only printed; the constructor still returns a
		// dialog, possibly missing some of its parts.
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			
			init();
			
			setLocationRelativeTo(mergeTool.getFrame());
			
			pack();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private void init() 
		throws Exception
	{
		mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 25, 15, 25));
		
		// A missing logo image leaves the label empty.
		logoLabel.setIcon(ImageLoader.getImageIcon(Translator.getString("Logo")));
		logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		titleLabel.setText(Translator.getString("Title"));
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		
		buttonOK.setText(okString);
		buttonOK.setActionCommand(okString);
		buttonOK.addActionListener(this);
		// Making OK the root pane's default button lets Enter close the dialog as well.
		getRootPane().setDefaultButton(buttonOK);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(buttonOK);
		
		mainPanel.add(logoLabel, BorderLayout.CENTER);
		mainPanel.add(titleLabel, BorderLayout.NORTH);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		getContentPane().add(mainPanel);
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (okString.equals(e.getActionCommand()))
		{
			dispose();
		}
	}

	protected void onDialogClose()
	{
		dispose();
	}

	/**
	 * Serves as both the button's label and its action command, which is how actionPerformed
	 * recognises the OK click.
	 */
	public static final String okString = "OK";
}
