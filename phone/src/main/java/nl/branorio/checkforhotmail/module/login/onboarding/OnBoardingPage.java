package nl.branorio.checkforhotmail.module.login.onboarding;

/**
 * One page of the welcome pager: a title, a description and a picture, all resource ids.
 */
public class OnBoardingPage {
    private final int titleRes;
    private final int descRes;
    private final int imageRes;

    public OnBoardingPage(int titleRes, int descRes, int imageRes) {
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.imageRes = imageRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getDescRes() {
        return descRes;
    }

    public int getImageRes() {
        return imageRes;
    }
}
