package com.valranix.alliance.component.beans.WebBrowserBean;

/** A series of wrapper methods to present a generic
 * and stable browser interface for Alliance to consume
 * no matter what the implementation.
 */
public interface BrowserDriver  {


    /** Allows driver implementations to optionally take responsibility for changing
     * the title of a web browser tab
     */
    public void setCallback(BrowserCallback callback);

    /** Get a GUI component than can be integrated into a GUI
     */
    public java.awt.Component getGuiComponent();

    /** Set the HTML content to display */
    public void setText(String text);

    /** Set the target of the browser
     */
    public void setURL(java.net.URL url);

    /** Returns the URL of the web page currently displayed, if any
     */
    public java.net.URL getURL();

    /** Sets the editing mode
     * @param editable true for an editable field
     */
    public void setHTMLEditingMode(boolean editable);

    /** Return the editing mode
     * @return whether the Html field is editable
     */
    public boolean getHTMLEditingMode();

    /** Reload the web page currently displayed
     */
    public void refresh();

    /** Terminate the current web browser transaction
     */
    public void stop();

    /** Navigate to the previous page for the web browser
     */
    public void back();

    /** Test for whether the back button can be enabled
     */
    public boolean isBackEnabled();

    /** Navigate forward for the web browser
     */
    public void forward();

    /** Test for whether the forward button can be enabled
     */
    public boolean isForwardEnabled();

    /** Survey the driver capabilities to decide whether to enable or disable scripting
     */
    public boolean isScriptingEnabled();

    /** Execute a script
     */
    public String executeScript (String script);

    /** Print the current page
     */
    public void printPage();
}
