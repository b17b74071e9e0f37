package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.swing.JStandardPopupMenu;
import com.valranix.alliance.component.client.swing.PageSectionPanel;
import com.valranix.alliance.component.client.swing.URLChooser;
import com.valranix.alliance.component.client.swing.URLChooserPanel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.component.organizer.PageSection;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectProps;
import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.service.view.ObjectView;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.go.GFHostContainerGO;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Adapter for a PageSection Component.
 *
 * It is used to present Page Sections in a consistent manner. Each page contains some subcomponent.
 */
public class PageSectionAdapterImpl extends OrganizerAdapterImpl implements PageSectionAdapter, ChangeListener {
  /**
   * Changing this value prevents instances that were already serialized from being read back.
   */
  static final long serialVersionUID = -397181098926079920L;
  
  /**
   * The client-side (GUI) panel.
   */
  public transient PageSectionPanel pageSectionPanel;
  
  /**
   * The OIDs contained by the organizer. Order corresponds to pages in client-side panel.
   */
  transient List<OID<? extends ObjectReference>> referenceOIDList = new ArrayList<OID<? extends ObjectReference>>();
  
  //properties for the GUI.
  /**
   * Location of the last popup trigger.
   */
  transient int mouseX, mouseY;
  
  /**
   * Pressed, released and clicked are all checked, because which of them is the popup trigger
   * differs by platform.
   */
  protected MouseListener pageSectionMouseListener = new MouseAdapter() {
    public void mouseReleased(MouseEvent e) { handlePopupTrigger(e); }
    public void mousePressed(MouseEvent e) { handlePopupTrigger(e); }
    public void mouseClicked(MouseEvent e) { handlePopupTrigger(e); }
    void handlePopupTrigger(MouseEvent e) {
      if(!e.isPopupTrigger()) { return; }
      JPopupMenu pageSectionMenu = createPopupMenu();
      Component c = (Component)e.getSource();
      // The location is kept so that the Properties action can pass where the menu was opened.
      mouseX = e.getX();
      mouseY = e.getY();
      pageSectionMenu.show(c,mouseX,mouseY);
    }
  };
  
  //returns the name to show for the page at the index; null leaves the panel's name unchanged
  public String getPageName(int index) { return null; }
  
  protected PropertyChangeListener pageSectionPropertyChangeListener = new PropertyChangeListener() {
    public void propertyChange(PropertyChangeEvent e) {
      if(e.getPropertyName().equals("pageIndex")) {
        int pageIndex = ((Integer)e.getNewValue()).intValue();
        String pageName = getPageName(pageIndex);
        if(pageName != null) { pageSectionPanel.setPageName(pageName); }
        // While the user is still adjusting, only the name follows the index. The page is built
        // once adjusting ends.
        if(!pageSectionPanel.isPageIndexAdjusting()) { selectPage(pageIndex); }
      }
      
      else if(e.getPropertyName().equals("pageIndexAdjusting")) {
        boolean pageIndexAdjusting = ((Boolean)e.getNewValue()).booleanValue();
        int pageIndex = pageSectionPanel.getPageIndex();
        String pageName = getPageName(pageIndex);
        if(pageName != null) { pageSectionPanel.setPageName(pageName); }
        // The end of an adjustment selects whatever index the panel settled on, so intermediate
        // indices never build components.
        if(!pageIndexAdjusting) { selectPage(pageIndex); }
      }
    }
  };
  
  /**
   * Constructs a PageSectionAdapterImpl.
   */
  public PageSectionAdapterImpl() throws RemoteException { super(); }
  
  /**
   * Initializes the properties; the page count is not stored in the view.
   */
  public void initializeProperties() {
    super.initializeProperties();
    ignoreComponentPropertiesForView.add("pageCount");
  }
  
  public void clear() {
    super.clear();
    // The panel listeners are detached below before the fields are nulled, so removal uses the
    // same instances that were added. After clear the list is null, so no children can be added or
    // removed.
    referenceOIDList = null;
    if(pageSectionPanel != null) {
      if(pageSectionMouseListener != null) { pageSectionPanel.removeMouseListener(pageSectionMouseListener); }
      if(pageSectionPropertyChangeListener != null) { pageSectionPanel.removePropertyChangeListener(pageSectionPropertyChangeListener); }
    }
    pageSectionPanel = null;
    pageSectionMouseListener = null;
    pageSectionPropertyChangeListener = null;
  }
  
  /**
   * Returns the standard model to use for new pages
   */
  public String getDefaultPageModel() {
    // Any failure reading the model property is treated the same as an unset one and falls back to
    // the default page class.
    String pageModel = null;
    try {
      pageModel = (String)getModelProperty("defaultChildModel");
    }
    catch(Exception e) {
      //it's okay as it can just be null.
    }
    if(pageModel == null) {
      pageModel = "com.valranix.alliance.component.organizer.PageImpl";
      MessageHandler.debug(20,"pageModel from server was null, pageModel=",pageModel);
    }
    else {
      MessageHandler.debug(20,"pageModel from server=",pageModel);
    }
    return pageModel;
  }
  
  /**
   * Adds a new page immediately after the current page using the standard model.
   */
  public void addPage() throws RemoteException {
    addPage(true);
  }
  
  /**
   * Adds a new page immediately after the current page using the standard model.
   */
  public void addPage(boolean select) throws RemoteException {
    try {
      addPage(null,getDefaultPageModel(),select);
    }
    catch(IOException ex) {
      MessageHandler.error(ex);
    }
    catch(ClassNotFoundException ex) {
      MessageHandler.error(ex);
    }
  }
  
  /**
   * Adds a new page immediately after the current page using the standard model.
   */
  public void addPage(Workspace workspace) throws RemoteException {
    addPage(workspace,true);
  }
  
  /**
   * Adds a new page immediately after the current page using the standard model.
   */
  public void addPage(Workspace workspace, boolean select) throws RemoteException {
    try {
      addPage(workspace,getDefaultPageModel(),select);
    }
    catch(IOException ex) {
      MessageHandler.error(ex);
    }
    catch(ClassNotFoundException ex) {
      MessageHandler.error(ex);
    }
  }
  
  /**
   * Adds a new page immediately after the current page.
   * @param pageModel a String containing the name of the class to use for the page model.
   */
  public void addPage(String pageModel) throws RemoteException, ClassNotFoundException, IOException {
    addPage(pageModel,true);
  }
  
  /**
   * Adds a new page immediately after the current page.
   * @param pageModel a String containing the name of the class to use for the page model.
   */
  public void addPage(String pageModel, boolean select) throws RemoteException, ClassNotFoundException, IOException {
    addPage(null,pageModel,select);
  }
  
  /**
   * Adds a new page immediately after the current page.
   * @param pageModel a String containing the name of the class to use for the page model.
   */
  public void addPage(Workspace workspace, String pageModel) throws RemoteException, ClassNotFoundException, IOException {
    addPage(workspace,pageModel,true);
  }
  
  /**
   * Adds a new page immediately after the current page.
   * @param pageModel a String containing the name of the class to use for the page model.
   */
  public void addPage(Workspace workspace, String pageModel, boolean select) throws RemoteException, ClassNotFoundException, IOException {
    // A null workspace means the model's own workspace. The creator is the principal of whichever
    // workspace the page object is added to.
    if(workspace == null) { workspace = getModelWorkspace(); }
    Principal creator = getWorkspacePrincipal(workspace.getWorkspaceID());
    OID pageOID = workspace.getObjectManager().addObject(pageModel,new ObjectProps(creator));
    addPage(pageOID,select);
  }

  /**
   * Adds a new page immediately after the current page as specified by the OID.
   * @param pageOID the OID reference to the Object to use for the model.
   */
  public void addPage(OID pageOID) throws RemoteException {
    addPage(pageOID,true);
  }
  
  /**
   * Adds a new page immediately after the current page as specified by the OID.
   * @param pageOID the OID reference to the Object to use for the model.
   */
  public void addPage(OID pageOID, boolean select) throws RemoteException {
    // A single page is the 0th one added, so selecting it means offset 0; -1 leaves the selection
    // alone.
    addPage(new OID[] { pageOID },select ? 0 : -1);
  }
  
  /**
   * Adds a new page immediately after the current page as specified by the OID.
   * @param pageOIDs the OID references to the Objects to use for the models.
   */
  public void addPage(OID[] pageOIDs) throws RemoteException {
    addPage(pageOIDs,-1);
  }
  
  /**
   * Adds a new page immediately after the current page as specified by the OID.
   * @param pageOIDs the OID references to the Objects to use for the models.
   * @param select if non-negative, select the (select)th page added.
   */
  public void addPage(OID[] pageOIDs, int select) throws RemoteException {
    if(pageSectionPanel == null) { return; }
    PageSection section = (PageSection)getModelObject();
    // With no page selected the index is -1, so new pages start at position 0.
    int newPageIndex = pageSectionPanel.getPageIndex() + 1;
    // Offsets are relative to the page after the current one. Example: the current page is 2 of 5
    // pages and select is 0, so pages go in from index 3, and index 3 is selected once the panel
    // reaches 6 pages.
    final int selectPageIndex = newPageIndex + select;
    // This is the page count the panel has once the (select)th new page has arrived. Pages arrive
    // one per add, in order, so this count marks the selected page's arrival. With select -1, i
    // never equals select, so no listener is installed.
    final int selectPageCount = pageSectionPanel.getPageCount() + select + 1;
    for(int i=0; i<pageOIDs.length; i++) {
      //install a listener that selects the page once the panel has received it.
      PropertyChangeListener pcl = null;
      if(i==select) {
        pcl = new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
            // The page can only be selected after the panel knows about it. The listener removes
            // itself the first time the count matches, so it selects at most once.
            if(selectPageCount == pageSectionPanel.getPageCount()) {
              pageSectionPanel.removePropertyChangeListener("pageCount",this);
              selectPage(selectPageIndex);
            }
          }
        };
        pageSectionPanel.addPropertyChangeListener("pageCount",pcl);
      }
      // Each page goes in at the next consecutive index after the current page. A RemoteException
      // stops the loop, so any later OIDs are not added.
      try {
        section.add(newPageIndex + i, pageOIDs[i]);
      }
      catch(RemoteException ex) {
        if(pcl != null) { pageSectionPanel.removePropertyChangeListener("pageCount",pcl); }
        throw ex;
      }
    }
  }
  
  /**
   * Adds the current page's object again at the current page's index and then adds a view.
   * @param copyRule if non-null, the key under which the current page's view is passed when adding the new view.
   */
  public void addCurrentPageWithView(String copyRule) throws RemoteException {
    //get the current page's reference and view.
    int index = pageSectionPanel.getPageIndex();
    if(index < 0) { return; }
    PageSection section = (PageSection)getModelObject();
    ObjectReference ref = section.get(index);
    OID curPageReferenceOID = ref.getOID();
    OrganizerView pageSectionView = getObjectViewOID().getObject();
    
    // The current page's reference and view are read before the insert. The new reference goes in
    // at the current index, which pushes the current page to index+1.
    OID<? extends ObjectView> curPageViewOID = pageSectionView.getChildView(curPageReferenceOID);
    OID newPageReferenceOID = section.addObject(index,curPageReferenceOID.getResolvedObject());
    newPageReferenceOID.setObjectProperty("creator",getWorkspacePrincipal(newPageReferenceOID.getObjectWorkspaceID()));
    
    //if a copy rule was specified, add a view using that rule. Else just copy the view.
    if(copyRule != null) {
      ObjectProps args = new ObjectProps(getViewPrincipal());
      // For example, the menu passes "deepCopyOfView" here. The previous view's OID is passed
      // under that key rather than shared.
      args.put(copyRule,curPageViewOID);
      pageSectionView.addChildView(newPageReferenceOID,args);
    }
    else {
      // With no rule, the new reference is given the current page's view OID itself.
      pageSectionView.addChildView(newPageReferenceOID,curPageViewOID);
    }
  }
  
  /**
   * Adds the current page's object again at the current page's index and then adds a copy of its view.
   */
  public void addCurrentPageAndView() throws RemoteException {
    //get the current page's reference and view.
    int index = pageSectionPanel.getPageIndex();
    if(index < 0) { return; }
    PageSection section = (PageSection)getModelObject();
    ObjectReference ref = section.get(index);
    OID curPageReferenceOID = ref.getOID();
    OrganizerView pageSectionView = getObjectViewOID().getObject();
    
    OID<? extends ObjectView> curPageViewOID = pageSectionView.getChildView(curPageReferenceOID);
    
    // Same steps as addCurrentPageWithView(null).
    OID newPageReferenceOID = section.addObject(index,curPageReferenceOID.getResolvedObject());
    newPageReferenceOID.setObjectProperty("creator",getWorkspacePrincipal(newPageReferenceOID.getObjectWorkspaceID()));
    pageSectionView.addChildView(newPageReferenceOID,curPageViewOID);
  }
  
  /**
   * Adds a new page using a DocObjectModelImpl for a file chosen by the user.
   */
  public void addContentPage() {
    URLChooser chooser = new URLChooser((javax.swing.JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, pageSectionPanel), "Select File to Import");
    int result = chooser.showDialog();
    if(result == URLChooserPanel.APPROVE_OPTION) {
      final URL importURL = chooser.getURL();
      try {
        HashMap<String,Object> modelArgs = new HashMap<String,Object>();
        RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(importURL);
        rfo.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(final PropertyChangeEvent evt) {
            final RemoteFileObjectImpl rfo = (RemoteFileObjectImpl)evt.getSource();
            final int responseCode = rfo.getResponseCode();
            final String responseMessage = rfo.getResponseMessage();
            // The listener waits until both the code and the message have been set. It is not
            // stored anywhere else, so this is the only place it can remove itself.
            if(responseCode >= 0 && responseMessage != null) {
              //we don't need to be called anymore. Since we aren't storing the reference,
              // this is our last chance to remove ourselves.
              rfo.removePropertyChangeListener(this);
              
              //report a failure to create the new version.
              int result = rfo.getResponseCode();
              // 200 and 201 count as success. 401 is reported with a note that the existing
              // version is used, and any other code is reported plainly.
              if(result != HttpURLConnection.HTTP_OK && result != HttpURLConnection.HTTP_CREATED) {
                if(result == HttpURLConnection.HTTP_UNAUTHORIZED) {
                  MessageHandler.information("Error creating new version of \"" + importURL.toExternalForm() + "\":\n" + responseMessage + "\nUsing existing version.");
                }
                else {
                  MessageHandler.information("Error creating new version of \"" + importURL.toExternalForm() + "\":\n" + responseMessage);
                }
              }
            }
          }
        });
        modelArgs.put("remoteFile",rfo);
        PageSection section = (PageSection)getModelObject();
        String docClassName = "com.valranix.alliance.component.object.DocObjectModelImpl";
        int index = pageSectionPanel.getPageIndex();
        // The page is inserted after the current page. With no selection (-1) it goes first.
        OID pageRefOID = section.addObject(index+1,docClassName,modelArgs);
        pageRefOID.setObjectProperty("creator",getWorkspacePrincipal(pageRefOID.getObjectWorkspaceID()));
        // The reference and the resolved document each get the principal of their own workspace.
        pageRefOID.setResolvedObjectProperty("creator",getWorkspacePrincipal(pageRefOID.getResolvedObjectWorkspaceID()));
      }
      catch(IOException ex) {
        // I/O failures show their message as information, while anything else is reported as an
        // error.
        MessageHandler.information(ex.getMessage());
      }
      catch(Exception ex) {
        MessageHandler.error(ex);
      }
    }
  }
  
  /**
   * Removes the current page.
   */
  public void removePage() throws RemoteException {
    Object []message = new Object[] {
      "This operation cannot be undone.",
      "Do you want to complete this operation?"
    };
    int response = JOptionPane.showOptionDialog(pageSectionPanel,
                                                message,
                                                "Delete",
                                                JOptionPane.YES_NO_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                new Object[] { "Yes", "No" },
                                                "Yes");
    
    // Closing the dialog does not return YES_OPTION, so only an explicit Yes removes the page.
    if(response == JOptionPane.YES_OPTION) {
      basicRemovePage();
    }
  }
  
  /**
   * Removes the current page without a confirmation.
   * @return the OID of the removed page (null if no page is selected).
   */
  public OID<?> basicRemovePage() throws RemoteException {
    int index = pageSectionPanel.getPageIndex();
    // With no selected page nothing is removed and null is returned.
    if(index < 0) { return null; }
    PageSection section = (PageSection)getModelObject();
    return section.remove(index);
  }
  
  /**
   * Returns the current page.
   * @return the reference to the page (null if none is selected or the model is unavailable).
   */
  public ObjectReference getCurrentPage() {
    int index = pageSectionPanel.getPageIndex();
    if(index < 0) { return null; }
    return getPage(index);
  }
  
  /**
   * Returns the specified page.
   * @param index the index to return.
   * @return the reference to the page (null if the model is unavailable).
   */
  public ObjectReference getPage(int index) {
    ObjectReference currentPage = null;
    try {
      // A RemoteException gives null, just as a missing model does.
      PageSection section = (PageSection)getModelObject();
      currentPage = section.get(index);
    }
    catch(RemoteException e) {
      //give back null in that case.
    }
    return currentPage;
  }
  
  /**
   * Moves the page at fromIndex to toIndex.
   * @param fromIndex the index to move.
   * @param toIndex the index to move it to.
   */
  public void movePage(int fromIndex, int toIndex) {
    // Both lookup and move failures are ignored, leaving the order unchanged.
    try {
      PageSection section = (PageSection)getModelObject();
      ObjectReference childRef = section.get(fromIndex);
      section.moveTo(toIndex,childRef);
    }
    catch(RemoteException e) {
      //we'll do nothing on any failure.
    }
  }
  
  /**
   * Used to store the entries in the JOptionPane.
   */
  private class Entry {
    public final int index;
    public final String name;
    
    public Entry(int index, String name) {
      this.index = index;
      this.name = name;
    }
    
    /**
     * Returns the name to use for the string
     */
    public String toString() { return name; }
  }
  
  /**
   * Uses a modal dialog to ask the user where to move the current page, then
   *  calls movePage(int, int) with the chosen values.
   */
  public void movePage() {
    int pageCount = pageSectionPanel.getPageCount();
    if(pageCount == 0) { return; }
    int index = pageSectionPanel.getPageIndex();
    if(index < 0) { return; }
    //build it to show each page
    Object []entries = new Object[pageCount];
    int entryLoc = 0;
    for(int i=0; i<pageCount; i++) {
      if(i == index) { continue; }
      // Labels are 1-based, while Entry.index keeps the 0-based "insert before" position passed to
      // movePage.
      entries[entryLoc++] = new Entry(i, "" + (i+1));
    }
    //and finally, give an entry to insert at the last position
    entries[entryLoc] = new Entry(pageCount, "(move to end)");
    Entry entry = (Entry)JOptionPane.showInputDialog(
      pageSectionPanel,
      "Move selected page before",
      "Move Page",
      JOptionPane.QUESTION_MESSAGE,
      null,
      entries,
      null
    );
    if(entry == null) {
      //we've been cancelled.
      return;
    }
    // The dialog offers only positions other than the current page. The chosen index is used
    // directly as the "insert before" target.
    movePage(index,entry.index);
  }
  
  /**
   * Creates the popup menu for the page section.
   */
  protected JPopupMenu createPopupMenu() {
    // A new menu is built for each popup trigger, so its actions always act on the current page at
    // that time.
    JPopupMenu pageSectionMenu = new JStandardPopupMenu();
    
    //Change View...
    JMenuItem item = new JMenuItem("Change View...");
    item.getAccessibleContext().setAccessibleDescription("Change view of current page");
    item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      fireNeedViewChange(new NeedViewChangeEvent(PageSectionAdapterImpl.this));
    } });
    item.setEnabled(true);
    pageSectionMenu.add(item);
    pageSectionMenu.addSeparator();
    
    //Properties...
    item = new JMenuItem("Properties...");
    item.getAccessibleContext().setAccessibleDescription("Change properties of current page");
    item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) { 
      fireNeedPropertyChange(new NeedPropertyChangeEvent(PageSectionAdapterImpl.this,mouseX, mouseY));
    } });
    item.setEnabled(true);
    pageSectionMenu.add(item);
    pageSectionMenu.addSeparator();
    
    //Insert New Page
    item = new JMenuItem("Insert New Page");
    item.setName("INSERT_NEW_PAGE");
    item.getAccessibleContext().setAccessibleDescription("Insert new page");
    item.setEnabled(true);
    item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      try {
        // RemoteExceptions from menu actions are dropped without any message.
        addPage();
      }
      catch(RemoteException e1) {}
    } });
    pageSectionMenu.add(item);
    
    //Insert Special
    JMenu submenu = new JMenu("Insert Special");
    submenu.setName("INSERT_SPECIAL");
    submenu.getAccessibleContext().setAccessibleDescription("Insert special menu");
    submenu.setEnabled(true);
    pageSectionMenu.add(submenu);
    
      //Same View of This Page
      item = new JMenuItem("Same View of This Page");
      item.setName("SAME_VIEW_OF_PAGE");
      item.getAccessibleContext().setAccessibleDescription("Insert same view of page");
      item.setEnabled(true);
      item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
        try {
          addCurrentPageWithView(null);
        }
        catch(RemoteException e1) {}
      } });
      submenu.add(item);
      
      //New View of This Page
      item = new JMenuItem("New View of This Page");
      item.setName("NEW_VIEW_OF_PAGE");
      item.getAccessibleContext().setAccessibleDescription("Insert new view of page");
      item.setEnabled(true);
      item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
        try {
          addCurrentPageWithView("deepCopyOfView");
        }
        catch(RemoteException e1) {}
      } });
      submenu.add(item);
      
      //separator
      submenu.addSeparator();
      
      //Content Page
      item = new JMenuItem("Content Page...");
      item.setName("CONTENT_PAGE");
      item.getAccessibleContext().setAccessibleDescription("Insert content page");
      item.setEnabled(true);
      item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
          addContentPage();
      } });
      submenu.add(item);
    
    //separator
    pageSectionMenu.addSeparator();
    
    //Delete Page
    item = new JMenuItem("Delete Page");
    item.setName("DELETE_PAGE");
    item.getAccessibleContext().setAccessibleDescription("Delete current page");
    item.setEnabled(true);
    item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      try {
        removePage();
      }
      catch(RemoteException e1) {}
    } });
    pageSectionMenu.add(item);
    
    //Move Page...
    item = new JMenuItem("Move Page...");
    item.setName("MOVE_PAGE");
    item.getAccessibleContext().setAccessibleDescription("Move current page");
    item.setEnabled(true);
    item.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent e) {
      movePage();
    } });
    pageSectionMenu.add(item);
    
    return pageSectionMenu;
  }
  
  // ---------------------------------------------------------------------------
  //   override for custom handlers.
  
  /**
   * Handles creation of the client-side representation (a PageSectionPanel hosted in a GFHostContainerGO).
   */
  
  public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    pageSectionPanel = new PageSectionPanel();
    // Listeners are attached before the existing children are added, so index changes made by
    // addChild are seen.
    pageSectionPanel.addPropertyChangeListener(pageSectionPropertyChangeListener);
    pageSectionPanel.addMouseListener(pageSectionMouseListener);
    try {
      // Existing children are added with accessors disabled. The finally block re-enables them
      // even when the creation is vetoed.
      disableComponentAccessors();
      PageSection section = (PageSection)getModelObject();
      Collection<OID<? extends ObjectReference>> children = section.valuesAsOIDs();
      addChildren(children.iterator());
      anEvent.setGraphicObject(new GFHostContainerGO(pageSectionPanel));
    }
    catch(RemoteException ex) {
      //veto the creation
      anEvent.veto();
      return;
    }
    finally {
      enableComponentAccessors();
    }
  }
  
  public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
    //if no page is selected and there are none, add the first page; else show the current one
    int index = pageSectionPanel.getPageIndex();
    // Only an organizer with no pages at all gets a first page. A non-empty one with no selection
    // is left as it is.
    if(index < 0) {
      try {
        if(((Organizer)getModelObject()).isEmpty()) {
          //add the first page
          addPage();
        }
      }
      catch(RemoteException ex) {
        MessageHandler.error(ex);
      }
    }
    else {
      try {
        // Selecting the already-current index builds that page's component.
        selectPage(index);
      }
      catch(IndexOutOfBoundsException ex) {
        MessageHandler.error(ex);
      }
    }
  }

  /**
   * Returns the drawing canvas for the current page.
   */
  public GFDrawingCanvas getDrawingCanvas() {
    int index = pageSectionPanel.getPageIndex();
    if(index < 0) { return null; }
    try {
      PageSection section = (PageSection)getModelObject();
      ObjectReference childRef = section.get(index);
      OID<ObjectReference> childRefOID = childRef.getOID();
      // A null is returned whenever the page has no reference OID, has no adapter yet, or a lookup
      // fails.
      if(childRefOID == null) { return null; }
      //get the adapter of that child, if it has one.
      ComponentAdapterImpl childCA = getChildAdapter(childRefOID);
      return (childCA == null ? null : childCA.getDrawingCanvas());
    }
    catch(IndexOutOfBoundsException ex) {
      MessageHandler.error(ex);
      return null;
    }
    catch(RemoteException ex) {
      MessageHandler.error(ex);
      return null;
    }
  }
  
  public void setContext(OID<? extends ObjectView> objectViewOID, OID<? extends ObjectReference> objectReferenceOID) throws RemoteException, UnsupportedOperationException {
    super.setContext(objectViewOID,objectReferenceOID);
    try {
      //we want to receive notification of changes to the order of the pages in the Organizer.
      addModelAccessor("com.valranix.alliance.component.accessor.ChangeListenerAccessorImpl");
    }
    catch(ClassNotFoundException ex) {
      MessageHandler.error(ex);
    }
  }
  
  public void addChild(OID<? extends ObjectReference> objectReferenceOID) throws RemoteException {
    //calculate where this is in the List.
    PageSection section = (PageSection)getModelObject();
    
    // The position comes from the model, not from referenceOIDList. It assumes the local list
    // matches the model order up to this insert.
    int index = section.indexOf(objectReferenceOID.getObject());
    if(index < 0) {
      throw new IllegalArgumentException("Reference not in organizer");
    }
    //now add the page to the panel at the specified index.
    synchronized(pageSectionPanel) {
      referenceOIDList.add(index, objectReferenceOID);
      // If the new page lands at or before the current one, the index is shifted so the same page
      // stays shown. Example: current 2, insert at 1 or 2 gives index 3; insert at 3 leaves it at
      // 2. With no selection (-1) it stays -1.
      int nextPageIndex = pageSectionPanel.getPageIndex() + 1;
      if(index < nextPageIndex) {
        pageSectionPanel.setPageIndex(nextPageIndex);
      }
      pageSectionPanel.setPageCount(pageSectionPanel.getPageCount() + 1);
      
      //if no page has been shown yet, show the first one,
      //but only while component accessors are enabled.
      if(childComponentAdapterMap.size() == 0 && componentAccessorsEnabled) {
        selectPage(0);
      }
    }
  }
  
  public void removeChild(OID<? extends ObjectReference> objectReferenceOID) {
    int index = referenceOIDList.indexOf(objectReferenceOID);
    if(index < 0) {
      throw new IllegalArgumentException("Reference not in organizer");
    }
    
    //remove the child from the map and the panel
    synchronized(pageSectionPanel) {
      // The host component is looked up before super.removeChild so that it can still be removed
      // from the panel at the end.
      ComponentAdapterImpl childCA = getChildAdapter(objectReferenceOID);
      Component childComponent = (childCA == null ? null : ((GFHostGO)childCA.getComponent()).getHostComponent());
      super.removeChild(objectReferenceOID);
      referenceOIDList.remove(index);
      int pageCount = pageSectionPanel.getPageCount() - 1;
      int pageIndex = pageSectionPanel.getPageIndex();
      if(pageCount == 0) {
        //there are no pages left, so just set the page count to zero.
      }
      else {
        if(index==pageIndex) {
          //try to select the next page
          //this is always okay because one of these pages exists.
          if(componentAccessorsEnabled) {
            // Example with 5 pages: removing the current index 2 selects 2, the page that followed
            // it. Removing the current last page (4) selects 3.
            selectPage(index<pageCount?index:pageCount-1);
          }
        }
        else if(index<pageIndex) {
          //then the page index should be moved down one step.
          pageSectionPanel.setPageIndex(pageIndex-1);
        }
      }
      // The count is only lowered after the selection above, so selectPage still checks against
      // the old count.
      pageSectionPanel.setPageCount(pageCount);
      if(childComponent != null) { pageSectionPanel.removePageComponent(childComponent); }
    }
  }
  
  public void replaceChild(OID<? extends ObjectReference> objectReferenceOID) {
    int index = referenceOIDList.indexOf(objectReferenceOID);
    if(index < 0) {
      throw new IllegalArgumentException("Reference not in organizer");
    }
    //the page stays in place; the child adapter handles its replacement.
    synchronized(pageSectionPanel) {
      ComponentAdapterImpl ca = getChildAdapter(objectReferenceOID);
      if(ca != null) { ca.beingReplaced(); }
      // Only the shown page is reselected. Other pages keep their adapters until they are shown.
      if(index==pageSectionPanel.getPageIndex() && componentAccessorsEnabled) {
        //reselect the replaced page so the *new* component is used.
        selectPage(index);
      }
    }
  }

  /**
   * Selects the specified index. Indices out of bounds are ignored.
   */
  public void selectPage(int index) throws IndexOutOfBoundsException {
    selectPage(index,true);
  }
  
  /**
   * Selects the specified index. Indices out of bounds are ignored.
   * @param copyPreviousPageView if true and the previous page has the same model class, the new
   *  page's view is created as a clone of the previous page's view.
   */
  protected synchronized void selectPage(int index, boolean copyPreviousPageView) throws IndexOutOfBoundsException {
    if(index < 0 || index >= pageSectionPanel.getPageCount()) { return; }
    // This only moves the panel. The component is built when selectPage runs again with the index
    // already current, as the "pageIndex" listener does with the new value.
    if(index != pageSectionPanel.getPageIndex()) {
      //we're only viewing a different page.
      pageSectionPanel.setPageIndex(index);
    }
    else {
      //we're creating a component "underneath" the cursor.
      try {
        OID<? extends ObjectReference> childRefOID = referenceOIDList.get(index);
        if(childRefOID == null) { return; }
        ComponentAdapterImpl childCA = getChildAdapter(childRefOID);
        if(childCA == null) {
          //try to get a copy of the previous page's view if it's of the same type.
          HashMap<String,Object> viewArgs = null;
          // viewArgs stays null for the first page or when copying is off. When the previous page
          // resolves to a different class, an empty map is passed instead.
          if(copyPreviousPageView && index>0) {
            viewArgs = new HashMap<String,Object>();
            OID<? extends ObjectReference> prevPageReferenceOID = referenceOIDList.get(index-1);
            String prevPageModel = prevPageReferenceOID.getResolvedObjectClassName();
            String pageModel = childRefOID.getResolvedObjectClassName();
            if(prevPageModel.equals(pageModel)) {
              OrganizerView pageSectionView = getObjectViewOID().getObject();
              OID prevPageViewOID = pageSectionView.getChildView(prevPageReferenceOID);
              if(prevPageViewOID != null) { viewArgs.put("cloneOfView", prevPageViewOID); }
            }
          }
          childCA = newChildForModel(childRefOID,viewArgs);
          //create it as we should always be able to get *some* component.
          GFCreationTool viewTool = childCA.getViewCreationTool(new Integer(index));
          new CreationToolRunner(viewTool);
        }
        GFHostGO childHostGO = (GFHostGO)childCA.getComponent();
        Component childComponent = childHostGO.getHostComponent();
        // The index is set again before the component is installed, so the panel shows the page
        // that the new component belongs to.
        pageSectionPanel.setPageIndex(index);
        pageSectionPanel.setPageComponent(childComponent);
        //the whole panel is being displayed now.
        GFDrawingCanvas canvas = childCA.getDrawingCanvas();
        if(canvas != null) {
          setDrawingCanvasFocus(canvas);
        }
      }
      catch(ClassNotFoundException ex) {
        MessageHandler.error(ex);
      }
      catch(GFException ex) {
        MessageHandler.error(ex);
      }
      catch(IllegalAccessException ex) {
        MessageHandler.error(ex);
      }
      catch(InstantiationException ex) {
        MessageHandler.error(ex);
      }
      catch(IOException ex) {
        MessageHandler.error(ex);
      }
    }
  }
  
  public void childReshaped(ComponentAdapterImpl childCA, Object extent, int anchorPoint) {
    //ignore the anchor point and reshape the child to the given extent.
    childCA.reshapedAndTranslated(null,extent);
  }

  //---------------------------------------------------------------------------
  // ChangeListener methods
  //
  
  public void stateChanged(ChangeEvent e) {
    //only location change events from the Organizer are handled.
    if(!(e instanceof Organizer.LocationChangedEvent)) {
      return;
    }
    
    //move the page's reference to its new position and show it there.
    Organizer.LocationChangedEvent lce = (Organizer.LocationChangedEvent)e;
    int fromIndex = ((Integer)lce.fromLocator).intValue();
    int toIndex = ((Integer)lce.toLocator).intValue();
      
      // The list is kept in the same order as the organizer, and the moved page stays shown at its
      // new place.
      OID fromChildRefOID = referenceOIDList.remove(fromIndex);
      //adjust for insertion before the (toIndex)th object
      if(toIndex > fromIndex) { toIndex--; }
      referenceOIDList.add(toIndex,fromChildRefOID);
      pageSectionPanel.setPageIndex(toIndex);
  }
}
