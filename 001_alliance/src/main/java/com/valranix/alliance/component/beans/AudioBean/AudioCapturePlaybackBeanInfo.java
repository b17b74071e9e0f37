/*
 * Describes the AudioCapturePlayback bean to the JavaBeans introspector through sixteen
 * properties, each tied to a named getter and setter, and through icon lookup. Six of the
 * properties get the custom editors from this package, so a builder tool offers fixed choice lists
 * for them instead of free text. Every descriptor is built inside one try block, so a single bad
 * accessor name fails the whole list.
 */
package com.valranix.alliance.component.beans.AudioBean;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class AudioCapturePlaybackBeanInfo extends SimpleBeanInfo {

    /**
     * Each descriptor's accessor names are checked against this class, and a getter or setter name
     * missing from it throws IntrospectionException.
     */
    Class beanClass = AudioCapturePlayback.class;

    String iconColor16x16Filename;
    String iconColor32x32Filename;
    String iconMono16x16Filename;
    String iconMono32x32Filename;


    public PropertyDescriptor[] getPropertyDescriptors() {
	try {

	    PropertyDescriptor _MIMEString =
		    new PropertyDescriptor("MIMEString", beanClass, "getMIMEString",
				    "setMIMEString");

	    // The two boolean properties use is-prefixed getters and the rest use get-prefixed ones.
	    // Because the method names are passed explicitly, they must match the bean's methods
	    // exactly.
	    PropertyDescriptor _bigEndian =
		    new PropertyDescriptor("bigEndian", beanClass, "isBigEndian",
				    "setBigEndian");

	    PropertyDescriptor _buttonOrder =
		    new PropertyDescriptor("buttonOrder", beanClass, "getButtonOrder",
				    "setButtonOrder");
	    // AudioButtonOrderEditor casts the value to a Vector, so this property's value must be a
	    // Vector of button names for the editor to work.
	    _buttonOrder.setPropertyEditorClass(AudioButtonOrderEditor.class);

	    PropertyDescriptor _channels =
		    new PropertyDescriptor("channels", beanClass, "getChannels",
				    "setChannels");
	    _channels.setPropertyEditorClass(AudioChannelEditor.class);

	    PropertyDescriptor _encoding =
		    new PropertyDescriptor("encoding", beanClass, "getEncoding",
				    "setEncoding");
	    _encoding.setPropertyEditorClass(AudioEncodingEditor.class);

	    PropertyDescriptor _format =
		    new PropertyDescriptor("format", beanClass, "getFormat",
				    "setFormat");
	    _format.setPropertyEditorClass(AudioFormatEditor.class);

	    PropertyDescriptor _opaque =
		    new PropertyDescriptor("opaque", beanClass, "isOpaque",
				    "setOpaque");

	    PropertyDescriptor _pauseButtonIcon =
		    new PropertyDescriptor("pauseButtonIcon", beanClass, "getPauseButtonIcon",
				    "setPauseButtonIcon");

	    PropertyDescriptor _pauseButtonSelectedIcon =
		    new PropertyDescriptor("pauseButtonSelectedIcon", beanClass, "getPauseButtonSelectedIcon",
				    "setPauseButtonSelectedIcon");

	    PropertyDescriptor _playButtonIcon =
		    new PropertyDescriptor("playButtonIcon", beanClass, "getPlayButtonIcon",
				    "setPlayButtonIcon");

	    PropertyDescriptor _playButtonSelectedIcon =
		    new PropertyDescriptor("playButtonSelectedIcon", beanClass, "getPlayButtonSelectedIcon",
				    "setPlayButtonSelectedIcon");

	    PropertyDescriptor _recordButtonIcon =
		    new PropertyDescriptor("recordButtonIcon", beanClass, "getRecordButtonIcon",
				    "setRecordButtonIcon");

	    PropertyDescriptor _recordButtonSelectedIcon =
		    new PropertyDescriptor("recordButtonSelectedIcon", beanClass, "getRecordButtonSelectedIcon",
				    "setRecordButtonSelectedIcon");

	    PropertyDescriptor _sampleRate =
		    new PropertyDescriptor("sampleRate", beanClass, "getSampleRate",
				    "setSampleRate");
	    _sampleRate.setPropertyEditorClass(AudioSampleRateEditor.class);

	    PropertyDescriptor _sampleSize =
		    new PropertyDescriptor("sampleSize", beanClass, "getSampleSize",
				    "setSampleSize");
	    _sampleSize.setPropertyEditorClass(AudioSampleSizeEditor.class);

	    PropertyDescriptor _url =
		    new PropertyDescriptor("url", beanClass, "getUrl",
				    "setUrl");

	    PropertyDescriptor[] pds = { _MIMEString,
					 _bigEndian,
					 _buttonOrder,
					 _channels,
					 _encoding,
					 _format ,
					 _opaque,
					 _pauseButtonIcon,
					 _pauseButtonSelectedIcon,
					 _playButtonIcon,
					 _playButtonSelectedIcon,
					 _recordButtonIcon,
					 _recordButtonSelectedIcon,
					 _sampleRate,
					 _sampleSize,
					 _url};

	    return pds;

	} catch (IntrospectionException ex) {
	    ex.printStackTrace();
	    return null;
	}
    }

    /**
     * Each of the four icon kinds maps to one filename field. When that field is null, or the kind
     * is not one of those constants, no icon is returned; otherwise loadImage reads the file as a
     * resource relative to this class.
     */
    public Image getIcon(int iconKind) {
	switch (iconKind) {
	    case BeanInfo.ICON_COLOR_16x16:
		return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
	    case BeanInfo.ICON_COLOR_32x32:
		return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
	    case BeanInfo.ICON_MONO_16x16:
		return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
	    case BeanInfo.ICON_MONO_32x32:
		return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
	    default:
		return null;
	}
    }
}
