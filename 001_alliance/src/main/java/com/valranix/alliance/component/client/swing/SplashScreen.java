package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.AllianceUtility;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SplashScreen extends JPanel implements Runnable
{
  JImagePanel splashPanel = new JImagePanel();
  JPanel logoPanel = new JPanel();
  JPanel companyPanel = new JPanel();
  JPanel titlePanel = new JPanel();
  JPanel copyrightPanel = new JPanel();
  JPanel productBarPanel = new JPanel();
  JLabel topSpiral = new JLabel();
  JLabel centerSpiral = new JLabel();
  JLabel bottomSpiral = new JLabel();
  JLabel companyName = new JLabel();
  JLabel companyMotto = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel copyright = new JLabel();
  JLabel productName = new JLabel();
  JLabel productMotto = new JLabel();
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  BorderLayout borderLayout3 = new BorderLayout();
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JLabel productBar = new JLabel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JImagePanel notebookSpirals = new JImagePanel();
  JLabel welcomeMessage = new JLabel();
  JPanel welcomePanel = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  String productNameText;
  boolean isRegisteredTM;
  int initialCopyrightYear;
  
  /**
   * Resolves the image from the class path under com/valranix/alliance/component/client/.
   * getResource returns null when the image is absent.
   */
  public static URL getIconImageName(String iconName) {
    String imageResourceName = "com/valranix/alliance/component/client/" + iconName;
    return SplashScreen.class.getClassLoader().getResource(imageResourceName);
  }    
  
  /**
   * getStartTime returns 0 until start() has been called.
   */
  long startTime = 0;
  
  public SplashScreen(String productNameText, boolean isRegisteredTM) {
    this.productNameText = productNameText;
    this.isRegisteredTM = isRegisteredTM;
    // Any exception from building, hiding or setting the welcome text is swallowed. The panel then
    // stays as far as it got.
    try  {
      jbInit();
      setVisibility();
      setWelcome();
    }
    catch (Exception e)
    {
    }
  }
  private void jbInit() throws Exception
  {
    this.setLayout(null);
    this.setBackground(Color.white);
    this.setBorder(BorderFactory.createEtchedBorder());
    topSpiral.setIcon(new ImageIcon(getIconImageName("images/spiral1.gif")));
    topSpiral.setIconTextGap(0);
    topSpiral.setBounds(new Rectangle(45, 50, 147, 42));
    splashPanel.setBackground(new Color(190, 200, 255));
    splashPanel.setLayout(borderLayout1);
    splashPanel.setBackgroundImage(getIconImageName("images/splashTexture.gif"));
    splashPanel.setBackgroundImageFill(JImagePanel.TILE);
    // This BorderLayout replaces the null layout set above. Only the NORTH and CENTER regions are
    // used: spirals on top, splash content in the center.
    this.setLayout(borderLayout3);
    notebookSpirals.setBackground(Color.white);
    notebookSpirals.setBackgroundImageFill(JImagePanel.TILE_HORIZONTAL);
    notebookSpirals.setBackgroundImage(getIconImageName("images/htabTopSpiral.gif"));
    // The strip's height comes from the loaded spiral image, so it matches the image however tall
    // it is.
    notebookSpirals.setMinimumSize(new Dimension(4,notebookSpirals.getBackgroundImageHeight()));
    notebookSpirals.setOpaque(true);
    notebookSpirals.setPreferredSize(new Dimension(550,notebookSpirals.getBackgroundImageHeight()));
    notebookSpirals.setSize(notebookSpirals.getPreferredSize());
    notebookSpirals.setSize(notebookSpirals.getPreferredSize());
    welcomeMessage.setFont(new Font("SansSerif", Font.BOLD | Font.ITALIC, 16));
    welcomeMessage.setHorizontalAlignment(SwingConstants.CENTER);
    welcomeMessage.setText("Welcome!");
    welcomePanel.setLayout(borderLayout4);
    welcomePanel.setMinimumSize(new Dimension(74, 30));
    welcomePanel.setOpaque(false);
    welcomePanel.setPreferredSize(new Dimension(400, 30));
    welcomePanel.add(welcomeMessage, BorderLayout.CENTER);
    this.add(splashPanel, BorderLayout.CENTER);
    // With a null layout, the setBounds rectangles given to the spirals and company images are
    // their real positions inside the 490x175 logo.
    logoPanel.setLayout(null);
    centerSpiral.setIcon(new ImageIcon(getIconImageName("images/spiral2.gif")));
    centerSpiral.setIconTextGap(0);
    centerSpiral.setBounds(new Rectangle(26, 70, 147, 41));
    bottomSpiral.setIcon(new ImageIcon(getIconImageName("images/spiral2.gif")));
    bottomSpiral.setIconTextGap(0);
    bottomSpiral.setBounds(new Rectangle(10, 90, 147, 41));
    companyName.setIcon(new ImageIcon(getIconImageName("images/companyname.gif")));
    companyName.setIconTextGap(0);
    companyName.setBounds(new Rectangle(141, 61, 333, 37));
    companyMotto.setIcon(new ImageIcon(getIconImageName("images/companymotto.gif")));
    companyMotto.setIconTextGap(0);
    companyMotto.setBounds(new Rectangle(150, 105, 323, 27));
    logoPanel.setOpaque(false);
    logoPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    logoPanel.setMinimumSize(new Dimension(490, 175));
    logoPanel.setPreferredSize(new Dimension(490, 175));
    titlePanel.setLayout(gridBagLayout1);
    copyright.setHorizontalAlignment(SwingConstants.CENTER);
    // The notice text is wrapped in bold italic 14pt HTML after a © entity.
    copyright.setText("<html><p style=\"font:Arial,Helvetica; font-size:14pt; font-style:italics; font-weight:bold;\">&copy; " + 
                      AllianceUtility.getCopyrightNotice() +
                      "</span></html>");
    copyright.setIconTextGap(0);
    copyrightPanel.setOpaque(false);
    copyrightPanel.setLayout(borderLayout2);
    companyPanel.setOpaque(false);
    companyPanel.setLayout(gridBagLayout3);
    productBar.setBounds(new Rectangle(3, 0, 448, 5));
    productBar.setHorizontalAlignment(SwingConstants.CENTER);
    productBar.setIcon(new ImageIcon(getIconImageName("images/productbar.gif")));
    productBar.setIconTextGap(0);
    productBarPanel.setMinimumSize(new Dimension(1, 5));
    productBarPanel.setPreferredSize(new Dimension(1, 5));
    productBarPanel.setOpaque(false);
    // The null layout lets productBar keep its 448x5 bounds inside a panel whose preferred height
    // is 5.
    productBarPanel.setLayout(null);
    productMotto.setHorizontalAlignment(SwingConstants.CENTER);
    productName.setHorizontalAlignment(SwingConstants.CENTER);
    copyrightPanel.add(copyright, BorderLayout.CENTER);
    this.add(notebookSpirals, BorderLayout.NORTH);
    productName.setIcon(new ImageIcon(getIconImageName("images/productname.gif")));
    productName.setIconTextGap(0);
    titlePanel.setOpaque(false);
    // A registered mark renders as ®, otherwise as "TM", in 24pt superscript after the 48pt name.
    // For example, isRegisteredTM false with name X gives X followed by a raised "TM".
    String tmSymbol = (isRegisteredTM ? "&reg;" : "TM");
    productMotto.setText("<html><body style=\"font:Arial,Helvetica; font-size:48pt; font-style:italics; font-weight:bold;\">" +
                         productNameText +
                         "<sup><font style=\"font-size:24pt;\">"+tmSymbol+"</font></sup>" +
                         "</body></html>");
    productMotto.setIconTextGap(0);
    logoPanel.add(topSpiral, null);
    logoPanel.add(centerSpiral, null);
    logoPanel.add(bottomSpiral, null);
    logoPanel.add(companyName, null);
    logoPanel.add(companyMotto, null);
    // The logo is centered at its own size, with 50 pixels of space above it.
    companyPanel.add(logoPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(50, 0, 0, 0), 0, 0));
    splashPanel.add(companyPanel, java.awt.BorderLayout.NORTH);
    splashPanel.add(titlePanel, java.awt.BorderLayout.CENTER);
    splashPanel.add(copyrightPanel, java.awt.BorderLayout.SOUTH);
    // Rows follow gridy, not the order of these add calls: 0 is the product name image, 1 the bar,
    // 2 the HTML name, 3 the welcome line.
    titlePanel.add(productName, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    titlePanel.add(productMotto, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    titlePanel.add(productBarPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    productBarPanel.add(productBar, null);
    titlePanel.add(welcomePanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(30, 0, 0, 0), 0, 0));
    copyrightPanel.add(copyright, null);
  }

  private void setVisibility() {
    boolean visible = false;
    topSpiral.setVisible(visible);
    centerSpiral.setVisible(visible);    
    bottomSpiral.setVisible(visible);
    companyName.setVisible(visible);    
    companyMotto.setVisible(visible);    
    titlePanel.setVisible(visible);
    productBar.setVisible(visible);    
    welcomeMessage.setVisible(visible);    
  }
  
  /**
   * Prefers the full user name. If that is blank, it falls back to the login name with the first
   * letter uppercased and the rest lowercased and trimmed: "aDMIN" becomes "Admin". Returns null
   * when both names are blank.
   */
  public static String getUserName() {
    String userName = WorkspaceServerManager.getLocalUserFullName().toString();
    if (userName == null || userName.trim().length() == 0) {
      userName = WorkspaceServerManager.getLocalUserName().toString();
      if (userName != null && userName.trim().length() != 0) {
        userName = userName.toUpperCase().substring(0, 1) + userName.toLowerCase().substring(1).trim();
      } else {
        userName = null;
      }
    }    
    return userName;
  }
  
  /**
   * A null or blank name keeps the plain greeting. Otherwise the user name "Admin" gives "Welcome,
   * Admin!".
   */
  public void setWelcome() {
    String userName = getUserName();
    if (userName == null || userName.trim().length() == 0) {
      welcomeMessage.setText("Welcome!");
    } else {
      welcomeMessage.setText("Welcome, " + userName + "!");
    }        
  }
  
  public long getStartTime() {
    return startTime;
  }
  
  /**
   * startTime is set before the thread starts, so it is never later than the first step of run().
   */
  public void start() {
    Thread thread = new Thread(this);
    startTime = System.currentTimeMillis();
    thread.start();
  }
  
  /**
   * The three spirals receive different offset pairs: (-4, 8), (8, 0) and (4, -8). The company
   * name and motto receive -10 and 16 as their first offset.
   */
  public void run() {
    final int delta = 10;
    int topSpiralDeltaY = 8;
    int centerSpiralDeltaY = 0;
    int bottomSpiralDeltaY = -8;
    int companyNameDeltaX = -10;
    int companyMottoDeltaX = 16;
    Animate animate;
    animate = new Animate(topSpiral, 0);
    animate.stepTo(-4, topSpiralDeltaY, delta);
    animate = new Animate(centerSpiral, 0);
    animate.stepTo(8, centerSpiralDeltaY, delta);
    animate = new Animate(bottomSpiral, 0);
    animate.stepTo(4, bottomSpiralDeltaY, delta);
    animate = new Animate(companyName, 0);
    animate.stepTo(companyNameDeltaX, 0, delta);
    animate = new Animate(companyMotto, 0);
    animate.stepTo(companyMottoDeltaX, 0, delta);
    // The title area and the welcome line are only made visible. The product bar also gets a
    // stepTo of 25, 0.
    animate = new Animate(titlePanel, 1500);
    animate.setVisible(true);
    animate = new Animate(productBar, 2000);
    animate.stepTo(25, 0, delta);
    animate = new Animate(welcomeMessage, 3000);
    animate.setVisible(true);
  }
  
}
