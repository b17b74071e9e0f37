package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.type.Converter;
import com.valranix.alliance.service.type.TypeManager;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;

import java.io.IOException;
import java.rmi.RemoteException;

public abstract class AbstractPathGOAdapter extends ComponentAdapterImpl {

  final static long serialVersionUID = -8930558187499763670L;

  /**
   * Used to convert screen locations to model locations and vice
   * versa.  If null then these properties are not translated
   * between the screen and model.
   */
  Converter converter;

  public AbstractPathGOAdapter() throws RemoteException {
  }



  /**
   *
   *
   * The AbstractPathGOAdapter automatically sets up a mapping between
   * a views position and a models position.  Too move one to the other
   * simply assign it a converter.  In many cases the converter will
   * need to operate with a known offset for the image.  In this special
   * case make sure to override the updateTransform method to provide more
   * information to the converter.  The default implementation assumes
   * that an image is at 0,0.
   *
   */

  public void initializeProperties(){
    super.initializeProperties();

    // Remove the specified properties from the view management set

    ignoreComponentPropertiesForView.add("lineColor");
    ignoreComponentPropertiesForView.add("lineDash");
    ignoreComponentPropertiesForView.add("lineWidth");
    ignoreComponentPropertiesForView.add("color");
    // color and width are only removed from view management; unlike the line properties, they get
    // no mapping below.
    ignoreComponentPropertiesForView.add("width");

    // The extent (size) of a GOAdapter is determined entirely by computing the
    // bounds of all the sub parts.  In many cases this is an invalid thing to do
    // because the sub parts may be spread all over the place.  Therefore
    // just plain ignore the problem and turn off view management of extent

    setIgnoreExtentForView(true);

    // Model and View Properties

    ComponentProperty cp;

    // Each line property shares one ComponentProperty between the component and model maps under
    // the same name.
    cp = new ComponentProperty("lineColor", "lineColor");
    cProperties.put("lineColor", cp);
    mProperties.put("lineColor", cp);

    cp = new ComponentProperty("lineDash", "lineDash");
    cProperties.put("lineDash", cp);
    mProperties.put("lineDash", cp);

    cp = new ComponentProperty("lineWidth", "lineWidth");
    cProperties.put("lineWidth", cp);
    mProperties.put("lineWidth", cp);
  }



  /**
    * Set the component that is managed by this view adapter.
    * For example, if you have a "LabelGOAdapter" then the component
    * would be a "TextLabelGO".  A throw statement is used
    * to assure that only the object type defined in the adapter can
    * be set.
    *
    * @param aGO The GraphicObject.
    */

  public void setComponent( GF2DGO aGO )
      throws UnsupportedOperationException {

    super.setComponent(aGO);

    // translate the converter
    updateTransform();

    // This listener re-runs updateTransform on every move or reshape, so the converter origin
    // follows the GO.
    GF2DGOLocationAdapter locationAdapter = new GF2DGOLocationAdapter() {

      public void goTranslated(GF2DGOEvent anEvent) {
        updateTransform();
      }

      public void goReshaped(GF2DGOEvent anEvent){
        updateTransform();
      }
    };

    // Each call registers a new listener on the given GO; none is removed here.
    aGO.addLocationListener(locationAdapter);
  }



  /**
   * Gets the Converter to be used when converting
   * between the model and View.
   */

  public Converter getConverter(){
    return this.converter;
  }



  /**
   * Sets the Converter to be used when converting
   * between the model and View.
   */

  public void setConverter(Converter converter){
    // Assigning null turns translation off, and updateTransform then does nothing.
    this.converter = converter;
    updateTransform();
  }




  /**
   * Loads the best Converter between the given classes and sets its
   * forward direction from the given method names.
   */

  public Converter setDefaultConverter(String fromClassName, String toClassName, String fromMethodName, String toMethodName){

    try {

      // Only ClassNotFoundException and IOException are caught. If lookup or instantiation fails,
      // the previous converter is kept and returned.
      TypeManager tm = this.getModelOID().getObjectWorkspace().getTypeManager();

      ClassID converterClassID = tm.getBestConverterClassID(fromClassName, toClassName);

      this.converter = (Converter)converterClassID.instantiate();

      converter.setForwardDirection( fromMethodName , toMethodName);

      // now set the actual transform

      GF2DPoint origin = new GF2DPoint(0f,0f);

      // This does not call updateTransform, so the origin stays at 0,0 until the GO moves or
      // reshapes, or until updateTransform or setConverter is called.
      converter.setTransform(origin);

    }
    catch( ClassNotFoundException e){
      MessageHandler.error(e);

    }
    catch (IOException e){
      MessageHandler.error(e);
    }


    return converter;
  }


  /**
   * Gets the default transform for the view adapter.  For example
   * an image will want to set the geometry to the top left
   * of it's image bound.  However, an ellipse or polygon might want
   * it differently.
   */

  public abstract GF2DRectangle getBoundingBox();



  /**
   * There are several cases when the converter needs to be re-translated.
   * If the orgin of the model component is changed for example.
   */

  public void updateTransform(){


    // A null converter means positions are not translated, so there is nothing to update.
    if (converter != null){

      GF2DGO aGO = getComponent();

      // With no component, the origin is 0,0. Otherwise it is the left top of getBoundingBox; for
      // example, a box at (40,25) of size 100x60 gives an origin of (40,25).
      GF2DPoint origin = (aGO==null) ? new GF2DPoint(0f,0f) : getBoundingBox().leftTop();

      converter.setTransform(origin);

    }
  }


}
