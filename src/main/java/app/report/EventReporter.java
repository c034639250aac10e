/*
 * Front end for analytics reporting. Each reporting method checks the build-time reportEnabled
 * flag. When the flag is on, it logs and hands the actual send to ThreadUtils as a Runnable, and
 * that Runnable uses the application context from VidsMakerApplication, not the context given to
 * getInstance. Events go to ClipUtils.report under a key, or to SessionTracker for alive and start
 * reports. When reporting is off, most methods only log, while reportSign, reportVideoAction and
 * reportVideoLabel return silently.
 */
package app.report;

import android.content.Context;
import android.text.TextUtils;

import app.BuildFlags;
import app.core.storage.task.ThreadUtils;
import app.editor.timeline.ClipUtils;
import app.stat.SessionTracker;
import app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计工具类, 上报关闭时此类方法仅输出log或直接返回, 不做真实的上报。需要真实上报的代码请直接
 * 调用{@link ClipUtils}相关方法。
 * 
 */
public class EventReporter {
	public static final String TAG = "j";

	/**
	 * A constant taken from BuildFlags; every reporting path tests it first.
	 */
	public static final boolean reportEnabled = BuildFlags.reportEnabled;

	public static EventReporter instance;

	/**
	 * The context is not kept; the Runnables read the application context instead.
	 */
	public EventReporter(Context applicationContext) {
		if(reportEnabled){
		}
	}
    
    /**
     * A class-level lock creates the single instance once; the context matters only on that first
     * call, and later calls return the same object whatever they pass.
     */
    public static EventReporter getInstance(Context appContext) {
    	synchronized (EventReporter.class) {
	        if(instance == null) {
                instance = new EventReporter(appContext);
	        }
    	}
        return instance;
    }

	/** 上报签名信息 */
	public void reportSign(final String signName) {
		// Unlike most other methods, a disabled build logs nothing here.
		if(!reportEnabled){
			return;
		}
		Logger.debug(TAG, "report sign" + signName);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				ClipUtils.report(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext, "sign", signName);
			}
		});
	}
	public void reportEvent(final String eventKey, final JSONObject data) {
		if(!reportEnabled){
			Logger.debug(TAG, "LOG ONLY--->report event, key: " + eventKey + ", data: " + data);
			return;	
		}
		
		Logger.debug(TAG, "report event, key: " + eventKey + ", data: " + data);
		// data is handed to the background Runnable by reference, so changing the JSONObject after
		// this call can change what is sent.
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				ClipUtils.report(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext, eventKey, data);
			}
		});
	}

	public void reportAlive() {
		if(!reportEnabled){
			Logger.debug(TAG, "LOG ONLY--->report alive()");
			return;
		}
		
		Logger.debug(TAG, "report alive()");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				SessionTracker.getInstance(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext).reportAlive();
			}
		});
	}

	public void reportStart() {
		if(!reportEnabled){
			Logger.debug(TAG, "LOG ONLY--->report start()");
			return;	
		}
		
		Logger.debug(TAG, "report start()");
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				SessionTracker.getInstance(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext).reportStart();
			}
		});
	}

	/**
	 * Reports an event with an optional value, as the action and label of reportVideoAction; a
	 * null value sends no label.
	 */
	public void logEvent(String eventKey, Object value) {
		reportVideoAction(eventKey, value == null ? null : String.valueOf(value));
	}

	/**
	 * what to report
	 * 1 安装途径。
	 */
	@Deprecated
	public void reportEventJson(final String key, final String json) {
		if(!reportEnabled){
			Logger.debug(TAG, "LOG ONLY--->report event, key: " + key + ", json: " + json);
			return;	
		}
		
		Logger.debug(TAG, "report event, key: " + key + ", json: " + json);
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				ClipUtils.report(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext, key, json);
			}
		});
	}

	/**
	 * 客户端视频操作数据统计。
	 *
	 * @param actionStr ac字段内容
	 * @param label label字段内容
	 */
	public void reportVideoAction(final String actionStr, final String label) {
		// A disabled build returns here without logging.
		if(!reportEnabled){
			return;	
		}
		ThreadUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The JSON is built on the worker thread; org.json drops a key whose value is
				// null, so a null label leaves only ac. A JSONException is ignored, and whatever
				// was already put is still sent.
				JSONObject root = new JSONObject();
				try {
					root.put("ac", actionStr);
					root.put("label",label);
					Logger.debug(TAG, "report event, key: video_creator_json_v1, json: " + root.toString());
				} catch (JSONException e) {

				}
				ClipUtils.report(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext, "video_creator_json_v1", root);
			}
		});
	}

	/** ac 表示埋点ID
	 * 客户端视频操作数据统计。
	 *
	 * @param actionStr ac字段内容
	 * @param label 如果label为空则不统计label字段.
	 */
	@Deprecated
	public void reportVideoLabel(final String actionStr, final String label) {
		if(!reportEnabled){
			return;	
		}
		ThreadUtils.execute(new Runnable(){
			@Override
			public void run() {
				// An empty or null label sends the action as a plain string under
				// video_creator_v1; otherwise the same ac/label JSON as reportVideoAction goes
				// under video_creator_json_v1.
				if (TextUtils.isEmpty(label)) {
					ClipUtils.report(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext, "video_creator_v1", actionStr);
				} else {
					JSONObject root = new JSONObject();
					try {
						root.put("ac", actionStr);
						root.put("label", label);
						Logger.debug(TAG, "report event, key: video_creator_json_v1, json: " + root.toString());
					} catch (JSONException e) {

					}

					ClipUtils.report(com.lanvolia.videoeditor.videocreator.VidsMakerApplication.appContext, "video_creator_json_v1", root);
				}
			}});
	}

}
