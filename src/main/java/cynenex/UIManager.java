/*
 * Receives data cache and activity notifications and routes them to the popup dialog and the
 * shared PopupSettings. A cache change copies popup limits into the settings and refreshes the
 * dialog; a cache request compares incoming reference keys with stored ones and downloads
 * favourites when the department key changes. New activities either go to the dialog or, when
 * batch printing is enabled for the current user, are filled from the last batch billing values
 * and uploaded directly. Batch state is kept per user in PopupSettings and cleared by
 * resetBatchVariables when the device changes or the count limit is reached.
 */
package cynenex;

import Abacus.ActivityNotify;
import Abacus.ActivityUploader;
import Abacus.Datacache.DataCache;
import Abacus.InstanceManager;
import Abacus.Interfaces.DataCacheChangeNotify;
import Abacus.Log.Logger;
import Abacus.Objects.AActivity;
import Abacus.Objects.AActivityCustomFldValue;
import Abacus.Objects.ActivityList;

public class UIManager implements DataCacheChangeNotify, ActivityNotify {
	/**
	 * Stays null until init is called; until then lists that need the dialog are not shown.
	 */
	PopupDialog mainWindow=null;
	/**
	 * Holds all batch and reference-key state that the handlers below read and update.
	 */
	PopupSettings appSettings = new PopupSettings();
	
	public PopupDialog getPopupDialog(){
	if(mainWindow!=null)
		return mainWindow;
		return null;
	}
	
	public PopupSettings getPopupSettings(){
		return appSettings;
	}
	
	public void init(PopupDialog dialog){
		mainWindow=dialog;
	}
	/**
	 * Copies batch and snooze limits and the activity method from the cache, then passes the cache
	 * version to the dialog if one is attached.
	 */
	@Override
	public void OnChangeDataCache(DataCache datacache) {
		
		try{
			if(datacache!=null && appSettings!=null)
			{
				appSettings.setMaxBatchPrintCount(datacache.popupconfig.maxBatchCount);
				appSettings.setBatchPrintTimeOut(datacache.popupconfig.maxBatchPrintTimeOut);
				appSettings.setMaxSnoozeClicks(datacache.popupconfig.maxSnoozeClicks);
				appSettings.setMaxSnoozeTime(datacache.popupconfig.maxSnoozeTime);
				InstanceManager.getInstance().setActivityMethod(datacache.activityMethod);
				if(mainWindow!=null){
					mainWindow.OnRefreshDataCache(datacache.version);
				}
				
				}
		}catch(Exception eError){
			eError.printStackTrace();
		}
		
	}

	@Override
	public void OnDataCacheRequest(String UserDeptKey, String strAPLKey) {
		try{
			String strUserDeptLocalKey =appSettings.getUserDeptRefKey();
			String strAPLKeyLocalKey=appSettings.getAPLRefKey();
			boolean bRefreshFav=false;
			boolean bRefreshAPL=false;
	
			// An empty incoming key means no change; the department and APL keys are checked
			// independently.
			if(!"".equals(UserDeptKey)){
				if(!UserDeptKey.equals(strUserDeptLocalKey)){
						bRefreshFav=true;
				}
			}
	
			if(!"".equals(strAPLKey)){
				if(!strAPLKeyLocalKey.equals(strAPLKey)){
					bRefreshAPL=true;
				}
			}
	
			if(bRefreshFav){
				Logger.LogInfo("--onchange userdept key downloading user favourites for dept old key=" + strUserDeptLocalKey + " ne key=" +
					UserDeptKey );
						// The new key is stored before the download starts.
						appSettings.setUserDeptRefKey(UserDeptKey);
			   InstanceManager.getInstance().downloadUserFavorites();
				Logger.LogInfo("end download fav for dept change");
	
			}
	
			// An APL change only records the new key and logs it; nothing is downloaded here.
			if(bRefreshAPL){
				appSettings.setAPLRefKey(strAPLKey);
				Logger.LogInfo("--onchange APL key todowload APL old key=" + strAPLKeyLocalKey + " ne key=" 	+ strAPLKey);
				}
			
			}catch(Exception eError){eError.printStackTrace();}

	}

	@Override
	public void OnNewActivity(ActivityList list) {
		if(list!=null){
			// 1 means show the dialog; 2 means every activity was filled from the batch values, so
			// the list is uploaded directly.
			if (checkandProcessForBatchPrinting(list)==1)
			{
				if(mainWindow!=null){
					mainWindow.OnNewActivity(list);
				}
			}else{
				recordActivities(list);
			}
		}
		
	}
	
	/**
	 * Uploads the activities without showing the dialog.
	 */
	private void recordActivities(ActivityList list)
	{
		try{
		ActivityUploader oUploader = new ActivityUploader(InstanceManager.getInstance());
		oUploader.UploadActivity(list);
        }catch(Exception eErr){eErr.printStackTrace();}
	}
	
	/**
	 * Returns 1 when batch printing is off for the user or when an exception is thrown.
	 */
	private int checkandProcessForBatchPrinting(ActivityList list) {
		int action=1;
		try{
			String user=InstanceManager.getInstance().getCurrentUser();
			 if (!appSettings.getEnableBatchPrinting(user)) {return action;}			
			 action = this.processBatchPrint(list);
		}catch(Exception eErro){eErro.printStackTrace();}
		return action;
	}

	/***
	 * 
	 * @param list
	 * @return 1 to show the dialog, 2 when batch processing is done
	 */
	private int processBatchPrint(ActivityList list) 
	{
		int action=1;
		try{
			   String user=InstanceManager.getInstance().getCurrentUser();
              appSettings.getLastBatchPrintTime(user);  
              String strLastBatchDevice = appSettings.getLastBatchPrintDeviceName(user); 
		
				// An empty stored device name skips the device check.
				if(strLastBatchDevice.length()>0) {
					for(int i=0;i<list.activitylist.size(); i++){
						AActivity oActivity = (AActivity)list.activitylist.get(i);
						 // One activity from another device ends batch mode for the user and sends
						 // the whole list to the dialog.
						 if( oActivity.Document.DeviceName.compareTo(strLastBatchDevice)!=0) 
						 {
							 Logger.Print("--I: some of the activities are not for the same device ");  
			               //resetbatch
							 resetBatchVariables();
						 return action;
						 }
					}
				}
				 String project = appSettings.getLastBatchProject(user);
				 String phase = appSettings.getLastBatchPhase(user);
				 String media = appSettings.getLastBatchMedia(user);
				 String billcode = appSettings.getLastBatchBillCode(user);
				 String notes = appSettings.getLastBatchNotes(user);
				 String customfieldvalue = appSettings.getLastBatchCustomField(user);
				 String customfieldid = appSettings.getBatchCustomFieldID(user);
				 String customfieldname = appSettings.getLastCustomFieldName(user);
				 String customfieldkey = appSettings.getBatchCustomFieldKey(user);
				 int nMaxBatchCount=    appSettings.getMaxBatchCountForUser(user);
				 int nCurrentBatchCount =appSettings.getCurrentBatchPrintCount(user);
				 int nCurrentProcessed=0;
				for(int i=0;i<list.activitylist.size(); i++){  
					AActivity activity = (AActivity)list.activitylist.get(i);
				    if(activity!=null){
							// The limit is checked before each activity. Example: max 5, current
							// 3, four activities: the first two are filled and the count reaches
							// 5, the third triggers a reset and returns 1, and the first two keep
							// the batch values and accepted status.
							if (nCurrentBatchCount >=nMaxBatchCount) 
							{
								Logger.Print("--I: batch print count exceeded ");  
		               //resetbatch
								resetBatchVariables();
								return action;
							}
							activity.BillingInfo.BillCode =  billcode;			
							activity.BillingInfo.Media =  media;
							activity.BillingInfo.Notes = notes;
							activity.BillingInfo.PhaseNumber = phase;
							activity.BillingInfo.ProjectNumber = project;
		
							// The custom field is replaced only when both value and name are
							// non-empty; otherwise the activity keeps its existing custom field
							// values.
							if(!"".equals(customfieldvalue) && !"".equals(customfieldname) )			 
							{
								activity.BillingInfo.customFldValues.removeAllElements();
								AActivityCustomFldValue oactivityvalue = new AActivityCustomFldValue();
								oactivityvalue.strID= customfieldid;
								oactivityvalue.strKey = customfieldkey;
								oactivityvalue.strValue = customfieldvalue;
								oactivityvalue.strName=customfieldname;
								activity.BillingInfo.customFldValues.add(oactivityvalue);
								Logger.LogError("recored in batch name :" + activity.Document.Name + " project " +
									activity.BillingInfo.ProjectNumber);         
							}
		
							activity.Status = "accepted";
							nCurrentProcessed++;
							nCurrentBatchCount++;
				    }
				 }
	 
				// Also ends batch mode when the limit is reached exactly on the last activity.
				if (nCurrentBatchCount >=nMaxBatchCount)  
				{
	               //resetbatch
					resetBatchVariables();
				}
	
			 appSettings.setCurrentBatchPrintCount(user, nCurrentBatchCount);
	
			 // 2 only when every entry was processed; a null entry is skipped without counting, so
			 // it forces the dialog.
			 if(nCurrentProcessed==list.activitylist.size()) 
			 {
				 action =2;
			 }
		}catch(Exception eError){eError.printStackTrace();}
		return action;
	}
	
	
	/**
	 * Clears every stored batch field and disables batch printing for the current user.
	 */
	public void resetBatchVariables(){
		try{
			if(appSettings!=null){
				String user=InstanceManager.getInstance().getCurrentUser();
				appSettings.setEnableBatchPrinting(user, false);
				appSettings.setCurrentBatchPrintCount(user, 0);
				appSettings.setLastBatchPrintDeviceName(user, "");
				appSettings.setLastBatchProject(user, "");
				appSettings.setLastBatchPhase(user, "");
				appSettings.setLastBatchBillCode(user, "");
				appSettings.setLastBatchMedia(user, "");
				appSettings.setLastBatchNotes(user, "");
				appSettings.setLastBatchCustomField(user, "");
				appSettings.setBatchCustomFieldID(user, "");
				appSettings.setLastCustomFieldName(user, "");
				appSettings.setBatchCustomFieldKey(user, "");
				
			}
		}catch(Exception eError){
			eError.printStackTrace();
		}
	}

}
