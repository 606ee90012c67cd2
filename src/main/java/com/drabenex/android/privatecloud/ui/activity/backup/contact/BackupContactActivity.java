/*
 * Backs up the phone's contacts to the server and restores them from it. The first button starts
 * SearchContactTask, which reads contacts off the UI thread and hands the JSON to mHandler, which
 * posts it through PostContactInfoFetch. The second button fetches the saved list with
 * GetContactInfoFetch and stores it in mContactList. It then sends UPDATE_CONTACT_INFO so mHandler
 * starts InsertContactTask, whose result comes back as UPDATE_CONTACT_INFO_FINISH with arg1 0 or
 * -1. The two boolean flags stop a second task of the same kind from starting while one is
 * running.
 */
package com.drabenex.android.privatecloud.ui.activity.backup.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drabenex.android.privatecloud.data.SystemConst;
import com.drabenex.android.privatecloud.tool.LogUtil;
import com.drabenex.android.privatecloud.tool.StringUtil;
import com.drabenex.android.privatecloud.tool.WaitingView;
import com.drabenex.android.smartRC.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackupContactActivity extends Activity {
	
	private static final String TAG = "BackupContactActivity";
	private Button btn;   
	private Button btn2;
	Context mContext;
	private ContentResolver contentResolver;
	public String str;
	/**
	 * Rebuilt by every getTelphoneNum call; one object per kept phone number.
	 */
	JSONArray jsonarray;// 存储查询到的联系人及电话号码
	String backFilePath = SystemConst.BASE_ROOT_PATH + "/test.txt";

	final int SEARCH_CONTACT_INFO_FINISH = 1101;
	final int UPDATE_CONTACT_INFO = 1002;
	final int UPDATE_CONTACT_INFO_FINISH = 1202;
	/**
	 * Filled by getContactFormNet and read when mHandler starts InsertContactTask.
	 */
	List<ContactsBean> mContactList;
	
	
	/**
	 * Runs on the main thread, so the flag checks here and in the click listener do not race with
	 * each other. The message code chooses the branch.
	 */
	Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg){			
			// A restore request that arrives while an insert is still running is dropped.
			if (msg.what == UPDATE_CONTACT_INFO && !isDoInsertContactJob) {			
				isDoInsertContactJob = true;
				InsertContactTask mTask = new InsertContactTask(mContactList);
				mTask.execute("");
			}
			
			if(msg.what == SEARCH_CONTACT_INFO_FINISH){
				final String str = (String)msg.obj;
				// This logs the field str filled by getTelphoneNum, not the local copy taken from
				// the message.
				LogUtil.e("", "str :"+BackupContactActivity.this.str);
				postContact(str);				
			}
			
			if(msg.what == UPDATE_CONTACT_INFO_FINISH){
				// arg1 is the Integer returned by InsertContactTask: 0 on success, -1 when
				// applyBatch threw.
				if(msg.arg1 == 0){
					WaitingView.hide();
					Toast.makeText(mContext, backSuccessTip, Toast.LENGTH_SHORT).show();
				}else{
					WaitingView.hide();
					Toast.makeText(mContext, backFailedTip, Toast.LENGTH_SHORT).show();
				}
			}
		}		
	};
	/**
	 * Default texts, replaced from string resources in onCreate.
	 */
	String backSuccessTip = "还原成功";
	String backFailedTip = "还原失败，请重试。";
	String backFirstTip = "请先备份再还原！";
	String finishBackTip = "完成还原！";
	class SearchContactTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... arg0) {
			// Setting the flag here repeats what the click listener already did on the UI thread
			// before execute.
			isDoSearchContactJob = true;
			return getTelphoneNum();
		}
		
		@Override
		protected void onPostExecute(String result){
			isDoSearchContactJob = false;
			// The result may be null when no number passed the filter.
			Message msg2Handler = mHandler.obtainMessage(SEARCH_CONTACT_INFO_FINISH);
			msg2Handler.obj = result;
			mHandler.sendMessage(msg2Handler);						
		}
	}
	
	class InsertContactTask extends AsyncTask<String, Integer, Integer>{
		List<ContactsBean> mList = new ArrayList<ContactsBean>();
		
		public InsertContactTask(List<ContactsBean> list){
			// Keeps the list reference given at construction, so the insert works on whatever
			// getContactFormNet stored last.
			mList = list;
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			isDoInsertContactJob = true;
			try {
				// A failure stops the loop, but contacts already applied in earlier per-contact
				// batches stay in the provider.
				BatchAddContact(mList);
			} catch (RemoteException e) {
				e.printStackTrace();
				return -1;
			} catch (OperationApplicationException e) {
				e.printStackTrace();
				return -1;
			}	
			
			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result){
			isDoInsertContactJob = false;
			Message msg2Handler = mHandler.obtainMessage(UPDATE_CONTACT_INFO_FINISH);
			msg2Handler.arg1 = result;
			mHandler.sendMessage(msg2Handler);					
		}
	}
	
	boolean isDoSearchContactJob = false;
	boolean isDoInsertContactJob = false;
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
       super.onCreate(savedInstanceState);  
        setContentView(R.layout.cloud_backup_contact_page); 
        TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.s_setting_backup_contact));
		backSuccessTip = getResources().getString(R.string.back_up_success);
		backFailedTip = getResources().getString(R.string.back_up_retry);
		backFirstTip = getResources().getString(R.string.back_up_no_back);
		finishBackTip = getResources().getString(R.string.restore_finish);
        contentResolver = getContentResolver();
        mContext = this;
        btn = (Button) findViewById(R.id.button1); 
        btn.setOnClickListener(new Button.OnClickListener() {
             public void onClick(View v) {
            	 
            	 // Ignores clicks until onPostExecute clears the flag, so only one search runs at
            	 // a time.
            	 if(!isDoSearchContactJob){
            		 isDoSearchContactJob = true;
            		 WaitingView.show(mContext);
            		 new SearchContactTask().execute("");
            	 }
             }
        });
        
        Button backBtn = (Button) findViewById(R.id.back_button);
        backBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackupContactActivity.this.finish();
			}
		});
        
        
        btn2 = (Button) findViewById(R.id.button2);
        btn2.setOnClickListener(new View.OnClickListener() {  
        	
            @Override  
            public void onClick(View v) {  
            	// This button has no guard, so each click starts a new fetch.
            	WaitingView.show(mContext);
            	getContactFormNet();
            }  
        });
    }   
    
	/**
	 * The two branches of the callback do the same thing: hide the waiting view and show the
	 * fetch's message text.
	 */
	public void postContact(String ContactsJson){
		final PostContactInfoFetch postContactFetch = new PostContactInfoFetch();
		postContactFetch.addParams(ContactsJson);
		postContactFetch.request(new Handler(){
			
			@Override
			public void handleMessage(Message msg){
				if(msg.what==0){
					WaitingView.hide();
					Toast.makeText(mContext, postContactFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}else {
					WaitingView.hide();
					Toast.makeText(mContext, postContactFetch.getErrorDes(), Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	/**
	 * On success with a non-empty list, the waiting view stays up until UPDATE_CONTACT_INFO_FINISH
	 * hides it after the insert.
	 */
	public void getContactFormNet() {
		
		final GetContactInfoFetch fetch = new GetContactInfoFetch();
		
		fetch.setParams();
		fetch.request(new Handler(){
			
			@Override
			public void handleMessage(Message msg){
				if(msg.what==0){
				
					mContactList = fetch.getList();	
					
					int len = mContactList.size();
					
					// An empty list means nothing was backed up yet, so no insert is started.
					if(len==0){				
						Toast.makeText(mContext, backFirstTip, Toast.LENGTH_SHORT).show();
						WaitingView.hide();
					}else{				
						Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
						mHandler.sendEmptyMessage(UPDATE_CONTACT_INFO);
					}
				}else {
					Toast.makeText(mContext, fetch.getErrorDes(), Toast.LENGTH_SHORT).show();
					WaitingView.hide();
				}
			}
		});
		
	}
	
	/**
	 * Runs on the AsyncTask worker thread. It does one phone query per contact, keeps only numbers
	 * that become exactly 11 digits, and returns the array as JSON text.
	 */
	protected String getTelphoneNum() {
		 str = "";
		ContentResolver cr = mContext.getContentResolver();
		jsonarray = new JSONArray();
		Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		while (cursor.moveToNext()) {// 游标移动到下一个位置
			try {
				// 获取联系人信息的字段的索引值
				int contactNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				String name = cursor.getString(contactNameColumn);// 得到姓名
				// 当前联系人的ID
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// 得到联系人的电话号码
				Cursor phone = cr.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null, // 字段
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
						null);
				while (phone.moveToNext()) {// 游标移动到下一个位置
					String strPhoneNumber = phone.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));// 得到号码
					
					// For example, " 138 0013 8000 " becomes "13800138000", which is 11 digits and
					// kept. "+86 13800138000" becomes 14 characters and is skipped.
					String phoneto =  strPhoneNumber.trim().replace(" ", "");					
					
					// 只保留11位纯数字的号码
					if(phoneto.length() == 11){
						if(!phoneto.matches("[0-9]+")){
							continue;
						}	
					}else{
						continue;
					}
					// The text log keeps the raw number, while the JSON gets the cleaned phoneto.
					str += name+","+strPhoneNumber+"\r\n";
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("Tel", phoneto);
					jsonObj.put("Name", name);
					jsonObj.put("ContactID", contactId);
					jsonarray.put(jsonObj);						
				}
				phone.close();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		// isNull(0) is true for an empty array, so no kept number yields null instead of "[]".
		if (jsonarray.isNull(0)) {
			return null;
		} else {
			return jsonarray.toString();
		}
	}
	
    /**
     * Inserts one contact per applyBatch call. Each batch has three operations: a raw contact with
     * no account, a display-name row, and a mobile-number row.
     */
    public void BatchAddContact(List<ContactsBean> list) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        for (ContactsBean contact : list) {     
            // Because operations is cleared after every batch, this is 0. The two data rows
            // back-reference the raw contact's new ID at that index.
            int rawContactInsertIndex = operations.size(); 
    		
    		// Skips a contact when a contact with the exact same display name already exists, so
    		// running a restore twice does not duplicate entries.
    		if(!getContactID(contact.getName()).equals("0")){
    			LogUtil.e(TAG, contact.getName()+"contact already exist. exit.");
    			continue;
    		}
    			
            if(  StringUtil.isEmpty(contact.getName())){
            	LogUtil.e(TAG, "contact name is empty. exit.");
            	continue;
            }
    			
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .withYieldAllowed(true)
                    .build());

            operations.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                            contact.getName()).withYieldAllowed(true)
                    .build());

            operations.add(ContentProviderOperation.newInsert(
                    ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            contact.getNumber())
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .withValue(
                            ContactsContract.CommonDataKinds.Phone.LABEL, "")
                    .withYieldAllowed(true)
                    .build());

            if (operations != null) {
                mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                // 已提交的操作不再重复提交
                operations.clear();
            }
        }      
        
    }
    
    /**
     * Returns the _ID of the first contact whose display name equals name, or "0" when none
     * matches.
     */
    public String getContactID(String name) {
		String id = "0";
		Cursor cursor = contentResolver.query(
				ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID },
				ContactsContract.Contacts.DISPLAY_NAME + "=?",
				new String[] { String.valueOf(name) }, null);
		if (cursor.moveToNext()) {
			id = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
		}
		cursor.close();
		return id;
	}
}
