/*
 * Defines the table and column names of a per-user SQLite database, and creates or upgrades that
 * database through Android's SQLiteOpenHelper. The public string constants name every table and
 * column in the SQL below, so callers can refer to the same names. SQLiteOpenHelper calls onCreate
 * when the file does not exist yet and onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate builds the first tables and then calls onUpgrade from version 0, so
 * new and upgraded installs end with the same set of tables. onOpen and close only run their
 * base-class work before a Log.e call.
 */
package com.teldalia.kt.dbs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.teldalia.kt.utils.Log;
import com.teldalia.kt.utils.Utils;

public class LoveAroundBaseHelper extends SQLiteOpenHelper {

	/**
	 * Passed as the first argument of each Log.e call in this class.
	 */
	private static final String TAG = "LoveAroundBaseHelper";

	/**
	 * Only the end of the file name: the constructor puts the stored "key_user" preference value
	 * in front of it, so a different stored value opens a different database file.
	 */
	private static final String DATABASE_NAME = "lovearound.db";
	/**
	 * Raising this makes SQLiteOpenHelper run onUpgrade on existing files, and onUpgrade needs a
	 * matching block; for example, version 5 needs an "oldVersion < 5" check there, which onCreate
	 * then also runs.
	 */
	private static final int DATABASE_VERSION = 4;
	
	/**
	 * Device column shared by many tables; in the state, hit, last, step, fam, qui, location,
	 * alarm and work mode tables it is the primary key, so each of those holds one row per device.
	 */
	public static final String _IMEI ="imei"; 
	//表lovearound_data 的内容
	public static final String TABLE_DATA_NAME = "lovearound_data"; 
	public static final String DATA_USER = "user";        //用户名(创建该用户的那个"user"?) 判断查询的联系人为自己
	public static final String DATA_ID = "id"; 							   //设备账号或电话
	public static final String DATA_NAME = "name";
	public static final String DATA_SEX = "sex";
	public static final String DATA_HEIGHT = "height";
	public static final String DATA_BIRDTH = "birdth";
	public static final String DATA_WEIGHT = "weight";
	public static final String DATA_PHONE = "phone";
	/**
	 * Defaults to the four-letter text 'null', not SQL NULL, so an "IS NULL" test does not match a
	 * row that has no value set.
	 */
	public static final String DATA_IMAGEURL="imageUrl";
	public static final String DATA_LAST_UPDATA_TIME = "lut";
	
	public static final String DATA_CREATED_TIME = "ct";
	public static final String DATA_IMAGE_ICON = "image_icon";
	
	public static final String DATA_MARK_PICID = "dmpicid";   //地图的mark图标
	
	public static final String DATA_AREA_FAMLY_ID = "famly_id";   //家的电子围栏ID
	/**
	 * Stored as INTEGER with default 0, while the matching id column is TEXT with default ''; the
	 * same holds for the school and play pairs.
	 */
	public static final String DATA_AREA_FAMLY_ID_TIME = "famly_id_time";   //家的电子围栏设置时间
	public static final String DATA_AREA_SCHOOL_ID = "school_id";    //学校的电子围栏
	public static final String DATA_AREA_SCHOOL_ID_TIME = "school_id_time";   //学校的电子围栏设置时间
	public static final String DATA_AREA_PALY_ID = "play_id";          //其他
	public static final String DATA_AREA_PALY_ID_TIME = "play_id_time";            //其他
	public static final String DATA_PRO_ID = "pro_id";
	
	public static final String DATA_RELATIONSHIP = "relationship";
	public static final String DATA_RELATIONSHIP_PIC = "relationship_pic";
	
	public static final String DATA_USER_PHONE = "userMobile";
	
	// 表lovearound_state 的内容
	public static final String TABLE_STATE_NAME = "lovearound_state"; 
	public static final String STATE_TIME = "time";
	public static final String STATE_POWER = "power";
	public static final String STATE_LOCATION_SWITCH = "location_switch";
	public static final String STATE_LOCATION_TIME_INTERVAL = "time_interval";
	public static final String STATE_CRASH_SWITCH = "crash_switch";
	public static final String STATE_CRASH_LEVEL = "crash_level";
	public static final String STATE_STEP_SWITCH = "step_switch";
	public static final String STATE_STRAP_SWITCH = "strap_switch";
	public static final String STATE_STRAP_STATE = "strap_state";
	public static final String STATE_BLUETOOTH_STATE = "bluetooth_state";//胸带蓝牙
	/**
	 * Text column whose default is a fixed-length string of zeros, not a number.
	 */
	public static final String STATE_STATE = "state";
	
	// 表lovearound_hit 的内容
	public static final String TABLE_HIT_NAME = "lovearound_hit"; 
	public static final String H_TIME = "hit_time";
	public static final String H_LEVEL = "hit_level";
	
	// 表 lovearound_last的内容
	public static final String TABLE_LAST_NAME = "lovearound_last"; 
	public static final String L_TIME = "last_time";
	public static final String L_LON = "last_lon";
	public static final String L_LAT = "last_lat";
	public static final String L_POWER = "last_power";
	public static final String L_GPS = "last_gps";
	public static final String L_DIS = "last_dis";
	public static final String L_CELLID = "last_cellid";
	public static final String L_COUNTRYCODE = "last_code";
	
	// 表 lovearound_step的内容
	public static final String TABLE_STEP_NAME = "lovearound_step";
	public static final String S_TIME = "step_time";
	public static final String S_POWER = "step_power";
	public static final String S_STEPS = "step_steps";
	public static final String S_ALL_STEPS = "step_allsteps";
	
	//表lovearound_area 的内容
	public static final String TABLE_AREA_NAME = "lovearound_area";
	public static final String A_ID = "area_id";
	public static final String A_TIME = "area_time";
	public static final String A_NAME = "area_name";
	public static final String A_DATA = "area_data";
	public static final String A_SHAPE = "area_shape";
	
	//表lovearound_mes 的内容
	public static final String TABLE_MES_NAME = "lovearound_mes";
	public static final String M_ST = "mes_st";    //状态： 0 发送 1 接收 2 接收未读 3 设备接收
	public static final String M_CON = "mes_con";  //消息内容
	public static final String M_PHONE= "mes_phone"; //超级用户号码
	public static final String M_TIME = "mes_time";   //创建时间
	public static final String M_CHI = "mes_chi";     //成员
	
	//表lovearound_voice 的内容
	public static final String TABLE_VOICE_NAME = "lovearound_voice";
	/**
	 * Declared INTEGER PRIMARY KEY, so it is SQLite's rowid alias: an insert that leaves it out
	 * gets the next free value.
	 */
	public static final String V_ID = "v_id"; 
	public static final String V_TIME = "v_time";
	public static final String V_RECORDETIME = "v_recordetime";
	public static final String V_SOURCE = "v_source";
	public static final String V_USER = "v_user";
	public static final String V_IMEI="v_imei";
	public static final String V_PALY = "v_paly";
	public static final String V_SOURCE_ID = "v_sourid";
	public static final String V_SOURCE_TYPE = "v_sourtype";
	public static final String V_SOURCE_STATE = "v_sourstate";
	public static final String V_DEL_AUTO = "v_del_source";

	//表lovearound_alarm 的内容
	public static final String TABLE_ALARM_NAME = "lovearound_alarm";
	public static final String AL_OPEN_ALARM = "vl_id"; //开启
	public static final String AL_SOUURCE = "vl_source";//闹钟列表
	public static final String AL_CLOSE_ALARM = "vl_alarm";//关闭
	
	//表lovearound_fam 的内容
	public static final String TABLE_FAM_NAME = "lovearound_fam";
	public static final String F_TIME = "fam_time"; //时间
	public static final String F_NUM = "fam_num"; //电话
	public static final String F_USER_NAME = "fam_uname"; //名字
	public static final String F_USER_ID = "fam_uid"; //ID
	
	
	//表lovearound_qui 的内容
	public static final String TABLE_QUIET_NAME = "lovearound_qui";
	public static final String Q_TIME = "qui_time"; //时间
	public static final String Q_MESS = "qui_mess";
	public static final String Q_USER_NAME = "qui_uname"; //名字
	public static final String Q_USER_ID = "qui_uid"; //ID

	// 表 蓝牙数据更新
	public static final String TABLE_BLE_UPDATA_NAME = "lovearound_ble"; 
	/**
	 * Primary key of the BLE table; imei is an ordinary column there, so one imei can appear in
	 * several rows with different imeitype values.
	 */
	public static final String B_IMEI_TYPE = "imeitype";
	public static final String B_VERSION = "version";
	public static final String B_TYPE = "type";
	public static final String B_MESSAGE = "message";
	public static final String B_PRODUCTID = "productId";
	public static final String B_TIMESTAMP = "timestamp";
	public static final String B_URL = "url";


	public static final String TABLE_WORK_MODE_NAME = "lovearound_work_mode";
	/**
	 * Same string as DATA_ID, but in a different table; here it is an INTEGER defaulting to 0 and
	 * not a key.
	 */
	public static final String WM_ID = "id";
	public static final String WM_MODE = "mode";
	public static final String WM_INTERVAL = "interval";
	public static final String WM_START_TIME = "start_time";
	public static final String WM_END_TIME = "end_time";
	public static final String WM_SLEEP_ENABLE = "sleep_enable";
	public static final String WM_LAST_UPDATE_TIME = "last_update";
	public static final String WM_LAST_UPDATE_BY = "last_update_by";

	/**
	 * 表 推送消息
	 *
	 */
    public static final String TABLE_PUSH_MESSAGE ="lovearound_push_msg";
	/**
	 * Same column name as DATA_USER. The push table has no primary key, so identical rows can be
	 * stored twice.
	 */
	public static final String PM_USER = "user";
	public static final String PM_CONTENT = "content";
	public static final String PM_TYPE = "type";
	public static final String PM_TIMESTAMP = "timestamp";
	public static final String PM_DATA = "data";
	public static final String PM_HASREAD = "hasread";


    // 历史轨迹数据
    public static final String TABLE_LOCATION_NAME = "lovearound_location";
    /**
     * The location table is keyed by imei, so a second plain insert for the same device fails
     * unless it replaces the existing row.
     */
    public static final String LOCATION_TIME = "time";
    public static final String LOCATION_LAT = "lat";
    public static final String LOCATION_LON = "lon";

	/**
	 * The file is not opened here; SQLiteOpenHelper opens it on the first getReadableDatabase or
	 * getWritableDatabase call. With a stored value "u1", the file name is "u1lovearound.db".
	 */
	public LoveAroundBaseHelper(Context context) {
		super(context, Utils.getStringSharedPreferences(context, "key_user") + DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Runs once, when the file is missing; SQLiteOpenHelper wraps it in a transaction, so if a
	 * CREATE fails the whole creation is rolled back.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No primary key here, so several rows can share an imei. imei, user and name are NOT NULL
		// with no default, so every insert must give them. Mixed-case "NOT NUll" is accepted
		// because SQL keywords are case-insensitive.
		db.execSQL("CREATE TABLE " + TABLE_DATA_NAME + " (" +_IMEI+" TEXT NOT NUll,"
				+ DATA_USER + " TEXT NOT NUll," + DATA_ID + " TEXT default '0'," +
				DATA_NAME + " TEXT NOT NUll," +
				DATA_SEX + " TEXT default '1'," +
				DATA_HEIGHT + " TEXT default '0'," +
				DATA_BIRDTH + " TEXT default '2014-04-01'," +
				DATA_WEIGHT + " TEXT default '0'," +
				DATA_PHONE + " TEXT default '0'," +
				DATA_LAST_UPDATA_TIME + " TEXT default '0'," +
				DATA_CREATED_TIME + " TEXT default '0'," +
				DATA_IMAGE_ICON + " TEXT default 'null'," +
				DATA_AREA_FAMLY_ID + " TEXT default ''," +
				DATA_AREA_SCHOOL_ID + " TEXT default ''," +
				DATA_AREA_PALY_ID + " TEXT default ''," +
				DATA_AREA_FAMLY_ID_TIME + " INTEGER default 0," +
				DATA_AREA_SCHOOL_ID_TIME + " INTEGER default 0," +
				DATA_AREA_PALY_ID_TIME + " INTEGER default 0,"+
				DATA_MARK_PICID + " INTEGER default 0,"+
				DATA_RELATIONSHIP + " INTEGER default 0,"+
				DATA_RELATIONSHIP_PIC + " INTEGER default 0,"+
                DATA_PRO_ID + " TEXT default ''," +
				DATA_USER_PHONE+" TEXT default '',"+
				DATA_IMAGEURL +" TEXT default 'null'"+
				");");

		// One row per imei; bluetooth_state is TEXT with default '0', while the other flags are
		// INTEGER.
		db.execSQL("CREATE TABLE " + TABLE_STATE_NAME + " ("+_IMEI+" TEXT PRIMARY KEY NOT NULL,"
				+ STATE_TIME + " INTEGER  NOT NUll," + STATE_POWER
				+ " INTEGER default 0," + STATE_LOCATION_SWITCH
				+ " INTEGER default 0," + STATE_LOCATION_TIME_INTERVAL
				+ " INTEGER default 0," + STATE_CRASH_SWITCH
				+ " INTEGER default 0," + STATE_CRASH_LEVEL
				+ " INTEGER default 0," + STATE_STEP_SWITCH
				+ " INTEGER default 0," + STATE_STRAP_SWITCH
				+ " INTEGER default 0," + STATE_STRAP_STATE
				+ " INTEGER default 0," + STATE_BLUETOOTH_STATE
				+ " TEXT default '0',"
				+ STATE_STATE + " TEXT default '0000000000000000000000000'"
				+ ");");
		// Keyed by imei, so the table holds at most one hit row per device.
		db.execSQL("CREATE TABLE " + TABLE_HIT_NAME + " ("+_IMEI+" TEXT PRIMARY KEY NOT NULL,"
				+ H_TIME + " INTEGER  NOT NUll," + H_LEVEL
				+ " INTEGER default 0" + ");");
		// Every column is NOT NULL with no default, so an insert must supply all nine. Because of
		// INTEGER affinity, a value like 31.23 is kept as REAL, since converting it to an integer
		// would lose data.
		db.execSQL("CREATE TABLE " + TABLE_LAST_NAME + " ("+_IMEI+" TEXT PRIMARY KEY NOT NULL,"
				+ L_TIME + " INTEGER  NOT NUll," + L_LAT
				+ " INTEGER  NOT NUll," + L_LON
				+ " INTEGER  NOT NUll," + L_POWER
				+ " INTEGER  NOT NUll," + L_GPS
				+ " INTEGER  NOT NUll," + L_DIS
				+ " INTEGER  NOT NUll," + L_CELLID
				+ " INTEGER  NOT NUll," + L_COUNTRYCODE
				+ " INTEGER  NOT NUll" + ");");
		// Every column other than imei has default 0, so an insert with only imei succeeds.
		db.execSQL("CREATE TABLE " + TABLE_STEP_NAME + " ("+_IMEI+" TEXT PRIMARY KEY NOT NULL,"
				+ S_TIME + " INTEGER  default 0," 
				+ S_POWER + " INTEGER  default 0,"
				+ S_ALL_STEPS + " INTEGER  default 0,"
				+ S_STEPS + " INTEGER  default 0"+ ");");
		
		// Keyed by area_id rather than by device, and every column must be supplied.
		db.execSQL("CREATE TABLE " + TABLE_AREA_NAME + " ("+ A_ID + " TEXT PRIMARY KEY NOT NULL," 
				+ A_TIME + " INTEGER NOT NUll,"
				+ A_NAME+" TEXT  NOT NUll,"
				+ A_DATA + " TEXT NOT NUll,"
				+ A_SHAPE+ " TEXT NOT NUll);");
		
		// No primary key and no imei column, so rows differ only by their values, and repeated
		// inserts of the same message are all kept.
		db.execSQL("CREATE TABLE " + TABLE_MES_NAME + " ("+ M_TIME + " INTEGER NOT NULL," 
				+ M_CON + " TEXT  NOT NUll,"
				+ M_ST + " INTEGER NOT NUll,"
				+ M_CHI + " TEXT  NOT NULL,"
				+ M_PHONE + " TEXT NOT NUll);");
		// Keyed by imei with defaults on all other columns; the qui table below has the same
		// layout.
		db.execSQL("CREATE TABLE " + TABLE_FAM_NAME + " ("
				+ _IMEI+" TEXT PRIMARY KEY NOT NULL," 
				+ F_TIME + " INTEGER default 0," 
				+ F_USER_NAME + " TEXT  default ''," 
				+ F_USER_ID + " TEXT  default ''," 
				+ F_NUM + " TEXT default '');");
		db.execSQL("CREATE TABLE " + TABLE_QUIET_NAME + " ("
				+ _IMEI+" TEXT PRIMARY KEY NOT NULL," 
				+ Q_TIME + " INTEGER default 0," 
				+ Q_USER_NAME + " TEXT  default ''," 
				+ Q_USER_ID + " TEXT  default ''," 
				+ Q_MESS + " TEXT default '');");
		db.execSQL("CREATE TABLE " + TABLE_LOCATION_NAME + " ("+_IMEI+" TEXT PRIMARY KEY NOT NULL,"
				+ LOCATION_TIME + " INTEGER  NOT NUll," + LOCATION_LAT
				+ " INTEGER NOT NUll," + LOCATION_LON
				+ " INTEGER NOT NUll" + ");");
		// v_imei and v_user are required, v_time is NOT NULL with no default, and the other
		// columns default to 0 or '0'.
		db.execSQL("CREATE TABLE "+TABLE_VOICE_NAME+" ("+V_ID+" INTEGER PRIMARY KEY,"+V_IMEI +" TEXT NOT NULL,"+V_USER+" TEXT  NOT NUll,"+V_PALY+" INTEGER  default 0,"+V_SOURCE_ID+" TEXT  default '0'," +
				V_RECORDETIME+" INTEGER  default 0,"+V_SOURCE+" INTEGER  default 0,"+V_SOURCE_TYPE+" INTEGER  default 0,"
				+V_SOURCE_STATE+" INTEGER  default 0,"+V_DEL_AUTO+" INTEGER default 0,"+V_TIME+" INTEGER  NOT NUll);");

		// One alarm row per device, with three text columns that default to ''.
		db.execSQL("CREATE TABLE "+TABLE_ALARM_NAME+" ("+_IMEI+" TEXT PRIMARY KEY NOT NULL,"+AL_OPEN_ALARM+" TEXT  default '',"+AL_CLOSE_ALARM+" TEXT  default ''," +
				AL_SOUURCE+" TEXT default '');");


		// Passing 0 makes every "oldVersion <" check in onUpgrade true, so the version 2 to 4
		// tables are created here too. Without this call, a new install would lack those tables.
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	/**
	 * The checks are separate ifs, not else-if, so they add up: upgrading from 2 to 4 skips the
	 * first block and runs the "< 3" and "< 4" blocks. Tables made in onCreate are not touched
	 * here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Also logged on the call from onCreate, where oldVersion is 0.
		Log.e(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		if (oldVersion < 2) {
			// Dropping first keeps CREATE from failing on a leftover table; any rows in that table
			// are lost.
			db.execSQL("DROP TABLE IF EXISTS  " + TABLE_BLE_UPDATA_NAME);
			db.execSQL("CREATE TABLE " + TABLE_BLE_UPDATA_NAME + " ("
					+ B_IMEI_TYPE + " TEXT PRIMARY KEY NOT NULL,"
					+ _IMEI + " TEXT " + " default '',"
					+ B_TYPE + " INTEGER default 0,"
					+ B_MESSAGE + " TEXT " + " default '',"
					+ B_PRODUCTID + " TEXT " + " default '',"
					+ B_TIMESTAMP + " INTEGER " + " default 0,"
					+ B_URL + " TEXT " + " default '',"
					+ B_VERSION + " TEXT default ''"
					+ ");");
		}
		if (oldVersion < 3) {
			// Same drop-then-create step for the work mode table; its defaults are mode 1,
			// interval 300, start '0000' and end '0600'.
			db.execSQL("DROP TABLE IF EXISTS  " + TABLE_WORK_MODE_NAME);
			db.execSQL("CREATE TABLE " + TABLE_WORK_MODE_NAME + " ("
					+ _IMEI + " TEXT PRIMARY KEY NOT NULL,"
					+ WM_ID + " INTEGER " + " default 0,"
					+ WM_MODE + " INTEGER default 1,"
					+ WM_INTERVAL + " INTEGER " + " default 300,"
					+ WM_START_TIME + " TEXT " + " default '0000',"
					+ WM_END_TIME + " TEXT " + " default '0600',"
					+ WM_SLEEP_ENABLE + " INTEGER " + " default 0,"
					+ WM_LAST_UPDATE_TIME + " TEXT " + " default '0',"
					+ WM_LAST_UPDATE_BY + " TEXT " + " default ''"
					+ ");");
		}
		if (oldVersion < 4){
			// Same drop-then-create step for the push message table.
			db.execSQL("DROP TABLE IF EXISTS  " + TABLE_PUSH_MESSAGE);
			// Lowercase "text" and "integer" and mixed-case "Create" are accepted, since SQLite
			// keywords and type names are case-insensitive.
			db.execSQL(" Create TABLE " + TABLE_PUSH_MESSAGE+"("
					+ PM_USER +" text NOT NULL, "
					+ PM_CONTENT +" text,"
					+ PM_TYPE + " integer,"
					+ PM_TIMESTAMP + " text,"
					+ PM_DATA + " text, "
					+ PM_HASREAD +" integer"
					+ ");");

		}

	}

	/**
	 * Runs on every open, after any onCreate or onUpgrade; super.onOpen goes first so the base
	 * class finishes its work before the message.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		Log.e(TAG, "open the database");
	}

	/**
	 * Kept synchronized to match the base method; super.close closes the database held by this
	 * helper before the message.
	 */
	@Override
	public synchronized void close() {
		super.close();
		Log.e(TAG, "close the database");
	}
}
