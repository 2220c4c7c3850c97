package cynenex;

import Abacus.Log.Logger;

import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Transparent panel that draws a bundled background image at its top-left corner, underneath its
 * child components.
 */
public class BackgroundImagePanel extends JPanel {
    ImageIcon icon = null;

	public BackgroundImagePanel() {
		// load the background image drawn behind the panel contents
		try {
			URL url = getClass().getResource("/cynenex/resources/bililng-dialog.PNG");
			if (url == null)
				System.out.println("background image icon path is wrong /cynenex/resources/bililng-dialog.PNG");
			else
                Logger.LogInfo(url.toString());
			icon = new ImageIcon(url);
		} catch (Exception e) {
  			e.printStackTrace();
		}
		// Non-opaque so the superclass paint does not fill the background over the image drawn
		// first.
		setOpaque(false);
	}


   protected void paintComponent(Graphics g) {
	  // If loading failed, icon stays null and only the normal panel painting runs.
	  if(icon!=null)
		  g.drawImage(icon.getImage(), 1, 1, null);
      super.paintComponent(g);
   }
}
