// Stand-in for the maker's records-management library (not available here).
package com.garlevel.rms.xmlapi.utilclasses;

import com.garlevel.rms.utilclasses.dms.RMDataDefFields_Base;

public class RMDataField_Util extends RMDataDefFields_Base {
}
