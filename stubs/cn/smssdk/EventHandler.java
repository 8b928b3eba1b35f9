// Stand-in for SMSSDK cn.smssdk.EventHandler: receives the answers of SMSSDK's calls.
package cn.smssdk;

public abstract class EventHandler {

	public void afterEvent(int event, int result, Object data) {
	}
}
