/*
 * Plain data holder for one navigation drawer entry: a title, an icon resource id, and either a
 * web URL or an activity name with a flag, depending on which constructor builds it.
 */
package com.sj.goals_ticker2;

public class NavDrawerItem {
    private String title;
    private int icon;
    private String url;
    private String sActivity;
    private boolean isActivity;

    public NavDrawerItem(){}

    /**
     * URL entries leave the activity fields at their defaults, null and false.
     */
    public NavDrawerItem(String title, int icon, String sUrl){
        this.title = title;
        this.icon = icon;
        this.url = sUrl;
    }

    /**
     * Activity entries leave url null, so getUrl returns null for them.
     */
    public NavDrawerItem(String title, int icon, boolean isActivity, String sActivity){
        this.title = title;
        this.icon = icon;
        this.isActivity = isActivity;
        this.sActivity = sActivity;

    }


    public String getTitle(){
        return this.title;
    }

    public String getUrl() { return this.url;}

    public int getIcon(){
        return this.icon;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setUrl(String sUrl){
        this.url = sUrl;
    }
    public void setIcon(int icon){
        this.icon = icon;
    }



}
