package id.co.raltatec.android.sdk.common;

public class SupportedPlatforms {
    /**
     * Created when the class loads, so the table exists before any call to getPlatform;
     * getPlatform reads the table through this instance.
     */
    private static final SupportedPlatforms mInstance = new SupportedPlatforms();

    /**
     * A read-only holder for one platform's settings. Fields are set only in the constructor, and
     * the class has no setters.
     */
    public static class Platform{
        private String mName;
        private String mKey;
        private String mDomainName;
        private String mApiAddress;
        private String mTopupPageUrl;
        private String mAccountPrefix;
        private String mSupportChatId;
        private String mSupportEmailAddress;
        /**
         * Table entries without a support number hold "-" rather than an empty string.
         */
        private String mSupportPhoneNumber;
        private String mLogoUrl;
        private String mLogoSmallUrl;
        private String mCopyright;

        /**
         * Takes twelve String parameters in a fixed order. Two swapped arguments still compile and
         * produce a wrong record, so table entries must follow this parameter order exactly.
         */
        public Platform(final String name, final String key, final String domainName, final String apiAddress,
                        final String topupPageUrl, final String accountPrefix, final String supportChatId,
                        final String supportEmailAddress, final String supportPhoneNumber, final String aLogoUrl,
                        final String aLogoSmallUrl, final String aCopyright){
            mName = name;
            mKey = key;
            mDomainName = domainName;
            mApiAddress = apiAddress;
            mTopupPageUrl = topupPageUrl;
            mAccountPrefix = accountPrefix;
            mSupportChatId = supportChatId;
            mSupportEmailAddress = supportEmailAddress;
            mSupportPhoneNumber = supportPhoneNumber;
            mLogoUrl = aLogoUrl;
            mLogoSmallUrl = aLogoSmallUrl;
            mCopyright = aCopyright;
        }

        public String getName(){
            return mName;
        }

        public String getKey() {
            return mKey;
        }

        public String getDomainName(){
            return mDomainName;
        }

        public String getApiAddress(){
            return mApiAddress;
        }

        public String getTopupPageUrl(){
            return mTopupPageUrl;
        }

        public String getAccountPrefix(){
            return mAccountPrefix;
        }

        public String getSupportChatId(){
            return mSupportChatId;
        }

        public String getSupportEmailAddress(){
            return mSupportEmailAddress;
        }

        public String getSupportPhoneNumber(){
            return mSupportPhoneNumber;
        }

        public String getLogoUrl() {
            return mLogoUrl;
        }

        public String getLogoSmallUrl() {
            return mLogoSmallUrl;
        }

        public String getCopyright() {
            return mCopyright;
        }
    };

    /**
     * Each constant's number is its row in mSupportedPlatforms, and fromValue maps the same
     * numbers back to constants.
     */
    public enum PlatformType{
        PLATFORM_RALTATEC(0),
        PLATFORM_OMOGAMES(1),
        PLATFORM_OMOPLAY(2),
        PLATFORM_MOCHIGAMES(3),
        PLATFORM_CASINO(4),
        PLATFORM_OCEAN_KING(5),
        PLATFORM_UNKNOWN(6);

        /**
         * Matches the constant's ordinal here, but lookups use this explicit value, not ordinal().
         */
        private final int mIndex;

        PlatformType(final int index){ mIndex = index; }

        public int value(){ return mIndex; }

        /**
         * Falls back to PLATFORM_RALTATEC, not PLATFORM_UNKNOWN, for null and for any unlisted
         * number. For example, fromValue(4) gives PLATFORM_CASINO, while fromValue(9),
         * fromValue(-1) and fromValue(null) all give PLATFORM_RALTATEC. Only an explicit 6 yields
         * PLATFORM_UNKNOWN, and the method never returns null.
         */
        public static PlatformType fromValue(final Integer platformType){
            if(platformType == null){
                return PlatformType.PLATFORM_RALTATEC;
            }
            switch (platformType){
                case 0:
                    return PlatformType.PLATFORM_RALTATEC;
                case 1:
                    return PlatformType.PLATFORM_OMOGAMES;
                case 2:
                    return PlatformType.PLATFORM_OMOPLAY;
                case 3:
                    return PlatformType.PLATFORM_MOCHIGAMES;
                case 4:
                    return PlatformType.PLATFORM_CASINO;
                case 5:
                    return PlatformType.PLATFORM_OCEAN_KING;
                case 6:
                    return PlatformType.PLATFORM_UNKNOWN;
                default:
                    return PlatformType.PLATFORM_RALTATEC;
            }
        }
    }

    /**
     * Row i is what getPlatform returns for the constant whose value() is i. For example,
     * PLATFORM_OCEAN_KING has value 5, which selects the sixth row, with key "oceanking". A new
     * platform needs an enum constant, a case in fromValue and a row at the matching position.
     * Otherwise lookups return another platform's record or throw ArrayIndexOutOfBoundsException.
     */
    private Platform mSupportedPlatforms[] = {
            new Platform("Northwind", "raltatec", "northwind.example", "https://api.northwind-id.example/v1",
                    "https://northwind-id.example/v1/billing/product/other", "MG",
                    "northwind_cs", "cs@northwind.example", "+00 00 5550100",
                    "http://northwind-id.example/images/northwind-small.png", "http://northwind-id.example/images/northwind-footer.png",
                    "Copyright\u00a9 2017 Northwind"),
            new Platform("Bluefield", "omogames", "bluefield.example", "https://api.bluefield.example/v1",
                    "https://bluefield.example/v1/billing/product/other", "OG",
                    "cs_bluefield", "cs@bluefield.example", "-",
                    "http://bluefield.example/images/logo-bluefield.png", "http://bluefield.example/images/logo-bluefield-small.png",
                    "Copyright\u00a9 2017 Bluefield"),
            new Platform("Redriver", "omoplay", "redriver.example", "https://api.bluefield.example/v1",
                    "https://redriver.example/v1/billing/product/other", "OP",
                    "cs_redriver", "cs@redriver.example", "-",
                    "http://redriver.example/images/logo-redriver.png", "http://redriver.example/images/logo-redriver-small.png",
                    "Copyright\u00a9 2017 Redriver"),
            new Platform("Greenhill", "mochi", "greenhill.example", "https://api.bluefield.example/v1",
                    "https://greenhill.example/v1/billing/product/other", "MC",
                    "cs_greenhill", "cs@greenhill.example", "-",
                    "http://bluefield.example/images/logo-bluefield.png", "http://bluefield.example/images/logo-bluefield-small.png",
                    "Copyright\u00a9 2017 Greenhill"),
            new Platform("Silverlake", "capsaroyale", "silverlake.example", "https://api.bluefield.example/v1",
                    "https://bluefield.example/v1/billing/product/other", "CR",
                    "cs_silverlake", "cs@silverlake.example", "-",
                    "http://bluefield.example/images/logo-casino.png", "http://bluefield.example/images/logo-casino-small.png",
                    "Copyright\u00a9 2017 Silverlake"),
            new Platform("Stonebridge", "oceanking", "redriver.example", "https://api.bluefield.example/v1",
                    "https://redriver.example/billing", "OK",
                    "cs_stonebridge", "cs_stonebridge@redriver.example", "-",
                    "http://redriver.example/images/logo-redriver.png", "http://redriver.example/images/logo-redriver-small.png",
                    "Copyright\u00a9 2017 Stonebridge"),
            // Always on last index.
            new Platform("", "unknown", "bluefield.example", "https://api.bluefield.example/v1",
                    "https://bluefield.example/v1/billing/product/other", "UN",
                    "", "", "-",
                    "", "", "")
    };

    /**
     * Private so that mInstance is the only instance and its table is the only one lookups read.
     */
    private SupportedPlatforms(){

    }

    /**
     * Indexes the table directly with platform.value(), with no range check. A null argument
     * throws NullPointerException when value() is called, so callers holding a raw integer should
     * convert it with fromValue first, since that method never returns null.
     */
    public static Platform getPlatform(final PlatformType platform){
        return mInstance.mSupportedPlatforms[platform.value()];
    }
}
