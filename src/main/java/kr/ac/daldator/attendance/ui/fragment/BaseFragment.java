/*
 * Common base for the app's fragments. Loading, toast and keyboard calls are forwarded to the host
 * only when it is of the matching base activity type; otherwise they do nothing. onCreate caches
 * the activity's support FragmentManager in fm and reads the user type from the "type" argument.
 * canExcute is a time-based gate against repeated taps.
 */
package kr.ac.daldator.attendance.ui.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Timer;
import java.util.TimerTask;

import kr.ac.daldator.attendance.R;
import kr.ac.daldator.attendance.ui.activity.BaseActivity;
import kr.ac.daldator.attendance.ui.activity.BaseSMActivity;

public abstract class BaseFragment extends Fragment {

	/**
	 * True while the gate in canExcute is closed.
	 */
	private boolean eventBlock = false;
	protected FragmentManager fm;
	
	private BaseActivity.UserType type = BaseActivity.UserType.NONE;
	
	/**
	 * 중복 실행 방지를 위한 gate
	 */
	protected boolean canExcute(){
		// Example: calls at 0, 200 and 600 ms return true, false, true, because the first call
		// closes the gate and a timer task reopens it 500 ms later.
		if(eventBlock){
			return false;
		} else {
			eventBlock = true;
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					eventBlock = false;
				}
			};

			// A new Timer is created each time the gate closes, and its task clears the flag on
			// that timer's own thread.
			Timer timer = new Timer();
			timer.schedule(task, 500);
			
			return true;
		}
	}
	
	public String getCustomTag(){
		return getClass().getSimpleName();
	}

	/** 사용자 타입 */
	protected BaseActivity.UserType getUserType(){ return type; }
	
	protected void hideLoading(String msg){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).hideLoading(msg);
		}
	}

	/**
	 * Waits 200 ms on the calling thread's looper. The activity is looked up only when the task
	 * runs, so if the fragment is detached by then, nothing is hidden.
	 */
	protected void hideLoadingDelayed(final String msg){
		Handler hanlder = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				FragmentActivity activity = getActivity();
				if(activity != null && activity instanceof BaseActivity){
					((BaseActivity)activity).hideLoading(msg);
				}				
			}
		};
		hanlder.postDelayed(run, 200);
	}
	
	protected void hideSoftInput(){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof BaseSMActivity){
			((BaseSMActivity)activity).hideKeyboard();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// fm is set here, so subclasses can use it only after onCreate.
		fm = getActivity().getSupportFragmentManager();
		
		Bundle bundle = getArguments();
		if(bundle != null){
			// Without arguments type stays NONE; with arguments that lack "type" it becomes null.
			type = (BaseActivity.UserType) bundle.getSerializable("type");
		}
	}
	
	protected void showLoading(String msg){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).showLoading(msg);
		}
	};
	
	protected void showToast(String msg){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).showToastMessage(msg);
		}
	}
	
	protected void showLoading(String msg, String desc){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).showLoadingMessage(msg, desc);
		}
	}
	
	protected void showToast(int msgId){
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof BaseActivity){
			((BaseActivity)activity).showToastMessage(getString(msgId));
		}
	}
	
	/** 컨텐츠 프라그먼트의 R.id 값 반환 */
	protected int getBaseContainerId(){ return R.id.BASE_CONTAINER; }

	/**
	 * 하위 Fragment에서 사용자가 취할 동작을 정의할 때 사용한다. 
	 * 기본 Back 이벤트가 동작하지 않도록 하기 위해 사용한다.
	 */
	public boolean interruptBack() { return false; }

	public abstract void refresh();
}
