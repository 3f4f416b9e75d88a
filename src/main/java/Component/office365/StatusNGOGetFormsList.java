/*
 * Holds a numeric code, a message and a result that is a map of maps, all set by the constructor.
 */
package Component.office365;

import java.util.Map;

class StatusNGOGetFormsList
{
    private int data;
    private String msg;
    private Map<String,Map> result;
    StatusNGOGetFormsList(int data, String msg, Map<String,Map> detail) {
        this.data = data;
        this.msg = msg;
        this.result = detail;
    }
}
