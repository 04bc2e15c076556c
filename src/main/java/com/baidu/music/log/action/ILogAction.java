/*
 * Describes a log action by its action code and request URL.
 */
package com.baidu.music.log.action;

public interface ILogAction {
	public String getActionCode();

	public String getUrl();
}
