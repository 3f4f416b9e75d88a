/*
 * Response body for a saved slice; Gson turns its private fields into JSON.
 */
package Component.office365;

class Status
{
    private int data;
    private String msg;
    private String fileOrder;
    Status(int data, String msg,String fileOrder) {
        this.data = data;
        this.msg = msg;
        this.fileOrder = fileOrder;
    }
}
