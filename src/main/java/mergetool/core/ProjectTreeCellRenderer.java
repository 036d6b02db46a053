package mergetool.core;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import mergetool.util.resources.ImageLoader;

/**This class manage the icons and the representations of the node */
public class ProjectTreeCellRenderer  extends  JLabel implements  TreeCellRenderer
{
  private ImageIcon projectImage;
  private ImageIcon groupImage;
  private ImageIcon componentImage;
  private  boolean bSelected;

  public ProjectTreeCellRenderer()
  {
    super();
    projectImage=ImageLoader.getImageIcon("home.gif");
    groupImage=ImageLoader.getImageIcon("folder.gif");
    componentImage=ImageLoader.getImageIcon("document.gif");
  }

/** This method selects the icons and setting the text for the node */
  public Component getTreeCellRendererComponent(JTree tree,
						Object value,
						boolean bSelected,
						boolean bExpanded,
						boolean bLeaf,
						int iRow,
						boolean bHasFocus){

    // The user object must be a String, because it is cast at the setText call.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;

    TreePath path=new TreePath(node.getPath());
    // Kept for paint(), which gets no selection flag.
    this.bSelected=bSelected;//Setting the selected value

    if(!bSelected)
      setForeground(Color.black);
    else
      setForeground(Color.white);


    // Depth 1 is the project root, depth 2 a group, and anything deeper a component.
    if(path.getPathCount()==1)
      setIcon(projectImage);
    else if(path.getPathCount()==2)
      setIcon(groupImage);
    else
      setIcon(componentImage); //Putting the correct icon

    setText((String)node.getUserObject());//Seting the text
    // One label is reused to draw every row.
    return this;
  }

/**This method paints the node background according to its selection state*/
  public void paint(Graphics g){

    getIcon();
    Color bColor=(bSelected)?SystemColor.textHighlight:Color.white;
      g.setColor(bColor);
      // The background is filled before super.paint so the icon and text draw on top of it.
      g.fillRect(0,0,getWidth()-1,getHeight()-1);
    super.paint(g);
  }

}
