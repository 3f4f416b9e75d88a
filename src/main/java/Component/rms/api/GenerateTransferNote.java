/*
 * Turns a JSON request into one transfer-note call and returns the outcome as JSON.
 * generateOutputParameterlist reads the "GenerateTransferNote" object from the request attribute
 * "JSONRequest". It fills one RMTransferNote with an object-info entry per item, takes the
 * recipient ids from the first item only, and runs NGRM_GenerateTransferNote. The RMTransferNote
 * is built on the "rmsSession" held in the HTTP session, so initializeObject must run first to set
 * request and session. On a status of 0, -2022 or -2044 the reply carries per-item sub-codes and
 * the new note's number and id; any other status returns the error description.
 */
package Component.rms.api;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWSessionBean;
import com.garlevel.rms.rmsapi.transfernote.RMTransferNote;
import com.garlevel.rms.session.RMSSession;
import com.garlevel.rms.utilclasses.RMObjectInfo_Base;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class GenerateTransferNote extends ComponentBase {
    public GenerateTransferNote() {}

    /**
     * Stores the request and both sessions in the inherited fields that
     * generateOutputParameterlist reads, so it has to be called before that method.
     */
    @Override
    public void initializeObject(HttpServletRequest request, EWSessionBean sessionBean, HttpSession session) throws Exception {
        this.request = request;
        this.sessionBean = sessionBean;
        this.session = session;
    }

    @Override
    public void generateInputXml() throws Exception{
        
    }

    @Override
    public String generateOutputParameterlist() throws Exception {
        
        JSONArray itemList = null; 
        
        String transfernoteFrom ="";
        
        // Recipient ids start as "0" and stay "0" when itemList is empty. They are parsed with
        // Integer.parseInt near the end, so a non-numeric id there throws NumberFormatException.
        String recipientUser="0";
        String recipientGroup="0";
        String recipientRole="0";
        
        JSONObject inputJson = new JSONObject(request.getAttribute("JSONRequest").toString());
        
        JSONObject transferNoteList = inputJson.getJSONObject("GenerateTransferNote") ;
        
        if(transferNoteList.has("itemList"))
        {
            itemList = transferNoteList.getJSONArray("itemList"); 
        }
        if(transferNoteList.has("transferNoteFrom"))
        {
            transfernoteFrom = transferNoteList.getString("transferNoteFrom");
        }
        RMTransferNote objRMTransferNote = new RMTransferNote((RMSSession) session.getAttribute("rmsSession"));
        
        JSONObject resultObject = new JSONObject();
        JSONArray subcodes  = new JSONArray();
        
        // Recipients come only from item 0, and recipient ids on later items are not read, so
        // every item shares one recipient user, group and role.
        if(itemList.length() > 0 )
        {
            recipientUser = ((JSONObject)itemList.get(0)).getString("ItemRecipientUserId");
            if(recipientUser.equals("")) recipientUser = "0";

            recipientGroup = ((JSONObject)itemList.get(0)).getString("ItemRecipientGroupId");
            if(recipientGroup.equals("")) recipientGroup = "0";

            recipientRole = ((JSONObject)itemList.get(0)).getString("ItemRecipientRoleId");
            if(recipientRole.equals("")) recipientRole  = "0";
        }
        
        for(int i = 0; i < itemList.length(); i++)
        {
            // A new RMObjectInfo_Base is made for each item because m_objInfo is only a holder and
            // each instance is appended to m_vectObjects at the end of the loop. Reusing one
            // instance would add the same object once per item.
            objRMTransferNote.m_objInfo = new RMObjectInfo_Base();

            String objectId = ((JSONObject)itemList.get(i)).getString("ItemIndex");

            objRMTransferNote.m_objInfo.setm_iobjectID (Integer.parseInt(objectId));
            objRMTransferNote.m_objInfo.setm_strobjectType(((JSONObject)itemList.get(i)).getString("ItemType"));

            objRMTransferNote.m_objInfo.setm_strobjName(((JSONObject)itemList.get(i)).getString("ItemName"));
            
            // ItemPrevTransferNoteId is read for every item, and getString throws if the key is
            // absent. It is only parsed when the source is "J"; any other source sends -1.
            String prevId = ((JSONObject)itemList.get(i)).getString("ItemPrevTransferNoteId");
            if(transfernoteFrom.equalsIgnoreCase("J"))
            {
                objRMTransferNote.m_objInfo.setM_iPrevTransferNoteID (Integer.parseInt(prevId));
            }
            else
            {
                objRMTransferNote.m_objInfo.setM_iPrevTransferNoteID (-1);
            }
            
            // A reference id that is not an integer, such as "" or "abc", becomes 0 instead of
            // failing the whole request.
            try
            {
                objRMTransferNote.m_objInfo.setm_iRequestReferenceID(Integer.parseInt(((JSONObject)itemList.get(i)).getString("ItemReqReferenceId")));
            }
            catch (NumberFormatException e)
            {
                objRMTransferNote.m_objInfo.setm_iRequestReferenceID(0);
            }

            // This check ignores case, like the previous note id check above. A
            // missing reason key sends 0.
            if(transfernoteFrom.equalsIgnoreCase("J")) // rejection reason is only sent for "J" transfer notes
            {
                String reasonId = "0";
                if (((JSONObject)itemList.get(i)).has("ItemRejectionReasonId"))
                {
                    reasonId = ((JSONObject)itemList.get(i)).getString("ItemRejectionReasonId");
                }
                objRMTransferNote.m_objInfo.setM_iReason(Integer.parseInt(reasonId));
            }
            objRMTransferNote.m_vectObjects.add(objRMTransferNote.m_objInfo);
        }
        
        // The source flag and the recipient ids are set after all items are added. For example, an
        // empty ItemRecipientUserId on item 0 became "0" above and is sent as 0.
        objRMTransferNote.setM_strTransferNoteFrom(transfernoteFrom);
        
        objRMTransferNote.setm_iRecipientUserID(Integer.parseInt(recipientUser));
        objRMTransferNote.setm_iRecipientGroupID(Integer.parseInt(recipientGroup));
        objRMTransferNote.setM_iRecipientRoleId(Integer.parseInt(recipientRole));
        
        // The call returns a status code; on failure the details are held in m_objRMSException.
        int iStatus = objRMTransferNote.NGRM_GenerateTransferNote();
        
        resultObject.put("Status", iStatus);
        // Status 0, -2022 and -2044 are all handled as results that produced a note, so each of
        // them returns the sub-codes, number and id along with the status.
        if(iStatus != 0 && iStatus != -2022 && iStatus != -2044) 
        {
            if(iStatus == -3001)
            {
                resultObject.put("Error", objRMTransferNote.m_objRMSException.getm_strErrDescription());
            }
            else 
            {
                resultObject.put("Error", objRMTransferNote.m_objRMSException.getm_strErrDescription());
            }
        } 
        else
        {
            // m_VectTN holds one RMObjectInfo_Base per processed object, and their sub-status
            // codes are listed in the same order.
            for(int i = 0; i < objRMTransferNote.m_VectTN.size(); i++)
            {
                RMObjectInfo_Base objInfo = (RMObjectInfo_Base)objRMTransferNote.m_VectTN.get(i);
                subcodes.put(objInfo.getm_iSubStatus());
            }
            
            resultObject.put("SubCodes", subcodes);
            resultObject.put("TransferNoteNumber", objRMTransferNote.getM_strTransferNumber());
            resultObject.put("TransferNoteID", objRMTransferNote.getm_iTransferNoteID());
        }
        
        return resultObject.toString();
    }
}
