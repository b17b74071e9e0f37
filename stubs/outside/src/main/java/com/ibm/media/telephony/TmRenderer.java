// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a render device.
package com.ibm.media.telephony;

public interface TmRenderer {
    FormatDescriptor[] getSupportedFormats();
}
