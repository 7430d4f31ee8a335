// Stand-in for the in-app billing helper's inventory (Google Play billing is not reachable here):
// it holds no purchase. Tests may subclass it to hold some.
package billing.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>();
    }
}
