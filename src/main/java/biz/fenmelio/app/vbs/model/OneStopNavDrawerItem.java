package biz.fenmelio.app.vbs.model;

/**
 * One entry of the navigation drawer: its title and icon resource.
 */
public class OneStopNavDrawerItem {

    private String title;
    private int icon;

    public OneStopNavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
