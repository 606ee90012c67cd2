/*
 * Holds thirteen public fields of play data, including three string arrays, and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor write and
 * read the same fields in the same order, and CREATOR routes unparcelling through that
 * constructor, so the two must change together.
 */
package com.drabenex.android.remoteClient.util;

import android.os.Parcel;
import android.os.Parcelable;

public class PlayInfo implements Parcelable
{
	public int db_id;			
	public int no; 			    
	public String name; 		
	public String urls[];  		
	public String audLans[];         //the audio languages
	public String audfomats[];       //the audio formats
	public int curaud;			//the current used audio 
	public int tp;
	public int service_type;
	public int streamport;
	public int db_ts_id;
	public int db_sat_para_id;
	public int scrambled_flag;
	
	/**
	 * The three arrays are stored by reference, so later changes to the caller's arrays show
	 * through in this object.
	 */
	public PlayInfo(int db_id, int no, String name, String[] urls, String[] audLans, String[] audfomats,
			int curaud, int tp, int service_type, int streamport, int db_ts_id, int db_sat_para_id,int scrambled_flag)
	{
		this.db_id = db_id;			
		this.no = no; 			    
		this.name = name; 		
		this.urls = urls;  		
		this.audLans = audLans;         
		this.audfomats = audfomats;
		this.curaud = curaud;			
		this.tp = tp;				
		this.service_type = service_type;	        
		this.streamport = streamport;		
		this.db_ts_id = db_ts_id;			
		this.db_sat_para_id = db_sat_para_id;
		this.scrambled_flag = scrambled_flag;
	}
	
	/**
	 * Reads only element 0 of urls, audLans and audfomats, so each array must be non-null and
	 * non-empty when this is called.
	 */
	@Override
	public String toString() {
		return "PlayInfo [db_id = " + db_id + ", no = " + no + ", name = " + name + ", urls = " + this.urls[0] +
				", audlans = " + audLans[0] + ", audfomats = " + audfomats[0] + ", curaud = " + curaud + " tp = " + tp + 
				", service_type = " + service_type + ", streamport = " + streamport + ", db_ts_id = " + db_ts_id +
				", db_sat_para_id = " + db_sat_para_id + ", scrambled_flag = " + scrambled_flag + " ]";
	}
		
	/**
	 * Parcelable
	 */
	public static final Parcelable.Creator<PlayInfo> CREATOR = new Parcelable.Creator<PlayInfo>()
	{
		public PlayInfo createFromParcel(Parcel source)
		{
			return new PlayInfo(source);
		}

		public PlayInfo[] newArray(int size)
		{
			return new PlayInfo[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
	 * only one of the two places shifts every later value.
	 */
	public PlayInfo(Parcel p)
	{
		db_id			= p.readInt();
		no 				= p.readInt(); 			    
		name		 	= p.readString();  		
		// createStringArray pairs with writeStringArray: it returns a new array, or null if null
		// was written.
		urls			= p.createStringArray();
		audLans			= p.createStringArray();
		audfomats		= p.createStringArray();
		curaud			= p.readInt();
		tp 				= p.readInt();			    
		service_type 	= p.readInt();	        
		streamport 		= p.readInt();		
		db_ts_id 		= p.readInt();			
		db_sat_para_id 	= p.readInt();
		scrambled_flag  = p.readInt();
	}

	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(db_id);
		dest.writeInt(no);
		dest.writeString(name);
		dest.writeStringArray(urls);
		dest.writeStringArray(audLans);
		dest.writeStringArray(audfomats);
		dest.writeInt(curaud);
		dest.writeInt(tp);
		dest.writeInt(service_type);
		dest.writeInt(streamport);
		dest.writeInt(db_ts_id);
		dest.writeInt(db_sat_para_id);
		dest.writeInt(scrambled_flag);
	}
}
