/*
 * Serializable holder for four membership figures kept as strings: money, saved money, credits and
 * credits used, each read and written through a plain getter and setter pair.
 */
package cn.fendalor.bizapp.base.bean;

import java.io.Serializable;

public class VipStatus implements Serializable {
    /**
     * The fixed version id keeps serialized instances readable while the set of fields stays the
     * same.
     */
    private static final long serialVersionUID = 1L;
    private String money ;
    private String save_money;
    private String credits;
    private String credits_use;
    public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getSave_money() {
		return save_money;
	}
	public void setSave_money(String save_money) {
		this.save_money = save_money;
	}
	public String getCredits() {
		return credits;
	}
	public void setCredits(String credits) {
		this.credits = credits;
	}
	public String getCredits_use() {
		return credits_use;
	}
	public void setCredits_use(String credits_use) {
		this.credits_use = credits_use;
	}
}
