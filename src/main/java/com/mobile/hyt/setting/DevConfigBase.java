/*
 * Base for device settings screens that read and write a list of SDK config structs one at a time.
 * Subclasses register ConfigParam entries, call GetConfig, and implement UpdataUI to copy between
 * the structs and the views. Each request carries a sequence number of 1000 plus its list index.
 * OnFunSDKResult uses that number to find the entry, decodes or confirms it, and sends the next
 * request. After the last one it refreshes the UI following a fetch, or closes the screen
 * following a save.
 */
package com.mobile.hyt.setting;

import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.EFUN_ERROR;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.ui.base.APP;

import java.util.ArrayList;

public abstract class DevConfigBase extends BaseActivity {
	
	/**
	 * The two lists may hold the same ConfigParam, so the bytes decoded on fetch are the same
	 * struct that is edited and written back on save.
	 */
	public ArrayList<ConfigParam> _pGetCfg = new ArrayList<ConfigParam>();
	public ArrayList<ConfigParam> _pSetCfg = new ArrayList<ConfigParam>();
	
	//设置标题
	public void SetTitle(int id) {
		TextView v = (TextView)findViewById(R.id.tv_config_title);
		if(v != null)
			v.setText(this.getString(id));
	}
	
	//添加获取配置项，与AddGetAndSetCfg只能调用一个
	//param is ConfigParam object
	public void AddGetCfg(ConfigParam param) {
		_pGetCfg.add(param);
	}
	
	//添加设置配置项，与AddGetAndSetCfg只能调用一个
	//param is ConfigParam object
	public void AddSetCfg(ConfigParam param) {
		_pSetCfg.add(param);
	}
	
	//添加获取配置项和设置配置项
	//param is ConfigParam object
	public void AddGetAndSetCfg(ConfigParam param) {
		_pGetCfg.add(param);
		_pSetCfg.add(param);
	}
	
	@Override
	public void OnClicked(int id) {
		switch(id) {
		case R.id.iv_dev_video_setting_back_btn:
			finish();
			break;
		case R.id.iv_dev_video_setting_save_btn:
			SaveConfig();
			break;
		}
	}
	
	public void GetConfig() {
		APP.SetCurActive(this);
		// The non-cancelable progress dialog is hidden in OnFunSDKResult when the last fetch
		// finishes or when one fails.
		APP.setProgressCancelable(false);
		APP.ShowProgess(R.string.Loading_Cfg2);
		
		if(!_pGetCfg.isEmpty()) {
			// Only the first entry is requested here, with sequence 1000; the rest are chained
			// from OnFunSDKResult.
			ConfigParam param = _pGetCfg.get(0);
			FunSDK.DevGetConfig(GetId(), param.devId, param.id, G.Sizeof(param.obj), 
					param.chnnel, param.timeout, 1000);
		}
	}
	
	public void SaveConfig() {
		// UpdataUI(false) copies the views into the structs first; a non-zero return stops the
		// save before any progress is shown.
		if(_pSetCfg.isEmpty() || UpdataUI(false) != 0) 
			return;
		
		APP.ShowProgess(R.string.Saving2);
		
		ConfigParam param = _pSetCfg.get(0);
		FunSDK.DevSetConfig(GetId(), param.devId, param.id, G.ObjToBytes(param.obj), 
				param.chnnel, param.timeout, 1000);
	}
	
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		// 5107: get config result, 5108: set config result
		if(msg.what == 5107) {
			// Results whose seq lies outside 1000 to 999 plus the list size, or whose arg3 differs
			// from the entry's config id, are ignored. With three entries, seq 1001 maps to index
			// 1, and its success requests index 2 with seq 1002.
			if (ex.seq >= 1000 && ex.seq < _pGetCfg.size() + 1000) {
				int optIndex = ex.seq - 1000;
				ConfigParam param = _pGetCfg.get(optIndex);
				if(param.id == ex.arg3) {
					// A failed fetch shows the SDK error and closes the screen, so the later
					// entries are never requested.
					if (msg.arg1 < 0) {
						APP.HideProgess();
						APP.ShowSDKError(msg.what, msg.arg1, ex.str);
						finish();
					} else  {
						G.BytesToObj(param.obj, ex.pData);
						param.bInitSuccess = true;
						if (optIndex + 1 == _pGetCfg.size()) {
							// 结束,刷新UI
							APP.HideProgess();
							UpdataUI(true);
						} else {
							// 获取下一个
							ConfigParam param_next = _pGetCfg.get(optIndex + 1);
							FunSDK.DevGetConfig(GetId(), param_next.devId, param_next.id, 
									G.Sizeof(param_next.obj), param_next.chnnel, 
									param_next.timeout, ex.seq + 1);
						}
					}
				}
			}
		} else if(msg.what == 5108) {
			int optIndex = ex.seq - 1000;
			if (optIndex >= 0 && optIndex < _pSetCfg.size()) {
				ConfigParam param = _pSetCfg.get(optIndex);
				if(param.id == ex.arg3) {
					// The reboot code is negative but still counts as success: a toast is shown
					// and the chain continues.
					if (msg.arg1 == EFUN_ERROR.EE_DVR_OPT_REBOOT) {
						Toast.makeText(this, R.string.Configure_success_reboot, Toast.LENGTH_SHORT).show();
					}
					if (msg.arg1 < 0 && msg.arg1 != EFUN_ERROR.EE_DVR_OPT_REBOOT) {
						// 配置失败	
						APP.HideProgess();
						APP.ShowSDKError(msg.what, msg.arg1, ex.str);
						// 失败不继续设置
					} else {
						// Once the last save succeeds, the progress is hidden and the screen
						// closes.
						if (optIndex + 1 == _pSetCfg.size()) {
							// 结束
							APP.HideProgess();
							finish();
						} else {
							// 设置下一个
							ConfigParam param_next = _pSetCfg.get(optIndex + 1);
							FunSDK.DevSetConfig(GetId(), param_next.devId, param_next.id, 
									G.ObjToBytes(param_next.obj), param_next.chnnel, 
									param_next.timeout, ex.seq + 1);
						}
					}
				}
			}
		}
		return 0;
	}
	
	abstract public int UpdataUI(boolean SaveToUI);
}
