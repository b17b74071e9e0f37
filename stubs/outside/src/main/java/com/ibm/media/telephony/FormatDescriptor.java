// Stand-in for the IBM multimedia extension of JTAPI (video conference media): a media format a device supports.
package com.ibm.media.telephony;

public class FormatDescriptor {
}
