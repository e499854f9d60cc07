/* Stand-in for the platform (kd.bos): whether a record is referred to. */
package kd.bos.basedataref;

public class BaseDataCheckRefrenceResult {

    private final boolean refence;

    public BaseDataCheckRefrenceResult(boolean refence) {
        this.refence = refence;
    }

    public boolean isRefence() {
        return refence;
    }
}
