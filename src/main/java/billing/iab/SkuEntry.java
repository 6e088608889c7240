package billing.iab;

public class SkuEntry {

    public String sku;
    public String price;
    public int quantity;
    // 1: purchase flow finished, 2: consumption finished, 3: details loaded
    public int state;
    public int type;
    public String title;
    public boolean owned;
}
