/*
 * Maps a throughput test size to a download URL and a pair of integer sizes, all taken from the
 * matching TestSizeTier at construction. QosTestStarter uses the two sizes when it reports a
 * throughput run.
 */
package com.pritavex.qos.sdk;

public class TestSizeConfig {
    private String url;

    private int ultpTestSize;

    private int dltpTestSize;
    public TestSizeConfig (TTQoSTestSize.TestSize testSize)
    {
        // These defaults remain when the switch matches none of the listed cases: an empty URL and
        // zero for both sizes.
        this.url="";
        this.ultpTestSize=0;
        this.dltpTestSize=0;

        // Switching on a null testSize throws NullPointerException before any case runs.
        switch(testSize)
        {


            case MICRO_TEST:
                // The URL is the current QosSettings download URL with the tier label appended and
                // no separator. It is fixed at construction, so a later setDownloadUrl does not
                // change it.
                url=QosSettings.getDownloadUrl()+TestSizeTier.MICRO_TEST.getLabel();
                // In each case the upload size comes from the tier's minimum and the download size
                // from its maximum.
                this.ultpTestSize=TestSizeTier.MICRO_TEST.getMinSize();
                this.dltpTestSize=TestSizeTier.MICRO_TEST.getMaxSize();
                break;
            case SMALL_TEST:
                url=QosSettings.getDownloadUrl()+TestSizeTier.SMALL_TEST.getLabel();
                this.ultpTestSize=TestSizeTier.SMALL_TEST.getMinSize();
                this.dltpTestSize=TestSizeTier.SMALL_TEST.getMaxSize();
                break;
            case MEDIUM_TEST:
                url=QosSettings.getDownloadUrl()+TestSizeTier.MEDIUM_TEST.getLabel();
                this.ultpTestSize=TestSizeTier.MEDIUM_TEST.getMinSize();
                this.dltpTestSize=TestSizeTier.MEDIUM_TEST.getMaxSize();
                break;
            case LARGE_TEST:
                url=QosSettings.getDownloadUrl()+TestSizeTier.LARGE_TEST.getLabel();
                this.ultpTestSize=TestSizeTier.LARGE_TEST.getMinSize();
                this.dltpTestSize=TestSizeTier.LARGE_TEST.getMaxSize();
                break;

            case HUGE_TEST:
                url=QosSettings.getDownloadUrl()+TestSizeTier.HUGE_TEST.getLabel();
                this.ultpTestSize=TestSizeTier.HUGE_TEST.getMinSize();
                this.dltpTestSize=TestSizeTier.HUGE_TEST.getMaxSize();
                break;
            case CONTINUOUS_TEST:
                url=QosSettings.getDownloadUrl()+TestSizeTier.CONTINUOUS_TEST.getLabel();
                this.ultpTestSize=TestSizeTier.CONTINUOUS_TEST.getMinSize();
                this.dltpTestSize=TestSizeTier.CONTINUOUS_TEST.getMaxSize();
                break;

            default:
                break;

        }
    }

    public String getUrl() { return this.url;  }

    public int getUltpTestSize() { return this.ultpTestSize; }

    public int getDltpTestSize() { return this.dltpTestSize;  }

}
