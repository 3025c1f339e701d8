/*
 * Drives the two search screens against the test server with a signed-in customer, checking both
 * the texts on screen and the server's cart. On the instant-search screen a test types into the
 * box and waits for hits. On the other screen it fires the keyboard's search action and waits for
 * the list. Every cart change is followed by cartIs, so the next assert sees a settled cart. A
 * product click is checked through the intent the activity starts next.
 */
package com.zenvelia.hummart;

import static com.zenvelia.hummart.CheckoutJobTest.click;
import static com.zenvelia.hummart.CheckoutJobTest.dialogWith;
import static com.zenvelia.hummart.CheckoutJobTest.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.instantsearch.ui.views.Hits;
import com.zenvelia.hummart.util.CartManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** J5 search: instant search with add/subtract on each hit; REST search with suggestions, category and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest extends AppDriver {
    /**
     * The subtract button's label is the Unicode minus sign, not an ASCII hyphen, so clicking by
     * label and comparing texts need this exact character.
     */
    private static final String MINUS = "\u2212";

    @Before
    public void customerWithEmptyCart() throws IOException {
        signIn("03001234567");
        CheckoutJobTest.adminLogin();
    }

    @Test
    public void instantSearchHitsAddAndSubtractChangeTheCartAndOpenTheDetail() {
        SearchAlgoliaActivity search = launch(SearchAlgoliaActivity.class, new Intent());
        Hits hits = search.findViewById(R.id.hits);
        ((EditText) search.findViewById(R.id.txt_search)).setText("fr");
        // More than one child is needed because the next assert reads two complete rows.
        waitFor("hits", () -> hits.getChildCount() > 1);
        // Index 2 skips the two texts that come before the hits. The Banana row has five texts (no
        // discount badge, one price), while the Apple row has seven (a badge and two prices), so
        // twelve texts cover both rows.
        assertEquals(List.of("Banana", "1 Dozen", "Rs 120", "Express delivery", "Add",
                "13% OFF", "Apple Kala Kulu", "1 KG", "Rs 280", "Rs 320", "Express delivery", "Add"), texts(search).subList(2, 14));
        // The row views are kept and clicked again later, so the steps rely on these rows staying
        // bound to the same products.
        View banana = hits.getChildAt(0), apple = hits.getChildAt(1);
        click(banana, "Add");
        cartIs("banana", Map.of("FRT001", 1));
        // After the first Add the row shows a stepper, and "+" raises the same line to 2.
        click(banana, "+");
        cartIs("two bananas", Map.of("FRT001", 2));
        click(apple, "Add");
        cartIs("apple", Map.of("FRT001", 2, "FRT002", 1));
        // Subtracting from 2 leaves the banana at 1; the apple line stays untouched.
        click(banana, MINUS);
        cartIs("one banana", Map.of("FRT001", 1, "FRT002", 1));
        // The first text tracks the cart's total quantity: 2 here is one banana plus one apple.
        // The banana row now shows minus, its count 1 and plus where Add was.
        assertEquals(List.of("2", "Banana", "1 Dozen", "Rs 120", "Express delivery", MINUS, "1", "+"), texts(search).subList(2, 10));
        // A click on the row itself, outside its buttons, opens the product detail with the
        // product's SKU and category.
        apple.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("FRT002", detail.getStringExtra("productSku"));
        assertEquals("105", detail.getStringExtra("categoryId"));
    }

    @Test
    public void restSearchRefusesOneLetterThenShowsSuggestionsAddsToCartAndOpensTheDetail() {
        SearchActivity search = launch(SearchActivity.class, new Intent());
        EditText box = search.findViewById(R.id.txt_search);
        RecyclerView list = search.findViewById(R.id.rview);
        box.setText("b");
        // The search runs on the keyboard's search action, not on each keystroke, and a single
        // letter is refused with a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Type at least 2 characters to search", ShadowToast.getTextOfLatestToast());
        box.setText("ba");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("suggestions", () -> list.getChildCount() > 1);
        // These rows show prices as "Rs. ", with a dot, unlike the instant hits. The rice row has
        // no express badge, so it has three texts.
        assertEquals(List.of("Banana", "Rs. 120", "Express delivery", "Add", "Basmati Rice", "Rs. 1450", "Add"), texts(search).subList(2, 9));
        click(list.getChildAt(0), "Add");
        cartIs("from the list", Map.of("FRT001", 1));
        // The cart total "1" now comes before the first name.
        assertEquals(List.of("1", "Banana"), texts(search).subList(2, 4));
        // The second row is the rice, so its detail opens with GRC001.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("GRC001", detail.getStringExtra("productSku"));
    }

    @Test
    public void hitRowsRebindExpressBadgeShortQueryAndClearEmptyAndBundleOpensWithItsRange() {
        SearchAlgoliaActivity search = launch(SearchAlgoliaActivity.class, new Intent());
        EditText box = search.findViewById(R.id.txt_search);
        Hits hits = search.findViewById(R.id.hits);
        box.setText("rice");
        waitFor("rice", () -> texts(search).contains("Basmati Rice"));
        // Rice is not express, so its row carries no badge.
        assertFalse(texts(search).contains("Express delivery"));
        box.setText("r");
        // A one-letter query clears the hits instead of keeping the last results.
        waitFor("one letter empties", () -> hits.getAdapter().getItemCount() == 0);
        box.setText("bundle");
        waitFor("bundles", () -> hits.getChildCount() == 2);
        // both bundles go express: the row that showed the rice without the badge shows it again
        assertEquals(List.of("10% OFF", "Breakfast Bundle", "1 Pack", "Rs 477", "Rs 530", "Express delivery", "Add",
                "14% OFF", "Fruit Basket", "1 Pack", "Rs 380", "Rs 440", "Express delivery", "Add"), texts(search).subList(2, 16));
        // The second bundle's detail gets the bundle flag and a price range equal to the two
        // prices its row showed.
        hits.getChildAt(1).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals("BND002", detail.getStringExtra("productSku"));
        assertTrue(detail.getBooleanExtra("isBanner", false));
        assertEquals(380f, detail.getFloatExtra("bundle_min_price", 0), 0);
        assertEquals(440f, detail.getFloatExtra("bundle_max_price", 0), 0);
        assertEquals("40", detail.getStringExtra("categoryId"));
        // Clear empties both the hits and the search box.
        search.findViewById(R.id.btnClear).performClick();
        waitFor("cleared", () -> hits.getAdapter().getItemCount() == 0);
        assertEquals("", box.getText().toString());
    }

    @Test
    public void hitChangesBeyondStockShowTheRefusalAndKeepTheCount() {
        // Only one banana is in stock, so the first "+" goes past it.
        server.setStock("FRT001", 1);
        SearchAlgoliaActivity search = launch(SearchAlgoliaActivity.class, new Intent());
        Hits hits = search.findViewById(R.id.hits);
        ((EditText) search.findViewById(R.id.txt_search)).setText("banana");
        waitFor("hit", () -> hits.getChildCount() == 1);
        View banana = hits.getChildAt(0);
        click(banana, "Add");
        cartIs("banana", Map.of("FRT001", 1));
        click(banana, "+");
        // The refusal comes as a dialog, and neither the server cart, the row's count nor the
        // local cart line changes.
        waitFor("refusal", () -> dialogWith("The requested qty is not available") != null);
        cartIs("still one", Map.of("FRT001", 1));
        assertEquals(List.of("1", "Banana", "1 Dozen", "Rs 120", "Express delivery", MINUS, "1", "+"), texts(search).subList(2, 10));
        assertEquals(1, CartManager.getInstance().getCartProducts().get(0).getCartQty());
        // sold out meanwhile, a refused subtract keeps the count too
        click(search, search.getString(R.string.ok));
        // Stock is raised so that the next "+" succeeds and gives a cart of two.
        server.setStock("FRT001", 2);
        click(banana, "+");
        cartIs("two bananas", Map.of("FRT001", 2));
        // With no stock left even a subtract is refused, and the count stays at 2.
        server.setStock("FRT001", 0);
        click(banana, MINUS);
        waitFor("refusal", () -> dialogWith(search.getString(R.string.ok)) != null);
        cartIs("still two", Map.of("FRT001", 2));
        assertEquals(List.of("2", "Banana", "1 Dozen", "Rs 120", "Express delivery", MINUS, "2", "+"), texts(search).subList(2, 10));
    }

    @Test
    public void noMatchShowsNoResultCategorySuggestionLoadsAndPagesAndNextCategoryStartsAtItsFirstPage() {
        // With the banana and the apple, sixty copies give the category 62 products: a first page
        // of 50 and a second of 12.
        server.addCopies("FRT001", 60);
        SearchActivity search = launch(SearchActivity.class, new Intent());
        EditText box = search.findViewById(R.id.txt_search);
        RecyclerView list = search.findViewById(R.id.rview);
        box.setText("xyz");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match shows the no-result view rather than an empty list.
        waitFor("no result", () -> search.findViewById(R.id.no_product_found).getVisibility() == View.VISIBLE);

        // A category name as the query loads that category page by page.
        box.setText("Fresh Fruits");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("first page", () -> list.getAdapter().getItemCount() == 50);
        assertEquals(List.of("13% OFF", "Apple Kala Kulu"), texts(search).subList(2, 4));
        // Scrolling to the last loaded row asks for the next page: 50 + 12 = 62.
        list.smoothScrollToPosition(49);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 62);
        list.smoothScrollToPosition(61);
        waitFor("settled", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // The set keeps only distinct names, so 62 means no product appears twice after paging.
        assertEquals(62, shownNames(list).size());

        // a keyword search after the category shows its own results and loads no page of the category
        box.setText("banana");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 61 is the banana plus its sixty copies, all on one result list.
        waitFor("bananas", () -> list.getAdapter().getItemCount() == 61);
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        list.smoothScrollToPosition(0);
        waitFor("at the top", () -> layout.findFirstCompletelyVisibleItemPosition() == 0 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        list.smoothScrollToPosition(60);
        waitFor("at the end", () -> layout.findLastCompletelyVisibleItemPosition() == 60 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Half a second after reaching the end gives a page request time to answer. The count
        // stays 61, so a keyword search loads no category page.
        long settled = System.currentTimeMillis() + 500;
        waitFor("time for a page", () -> System.currentTimeMillis() > settled);
        assertEquals(61, list.getAdapter().getItemCount());

        box.setText("Milk");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("milk", () -> texts(search).contains("Fresh Milk"));
        assertEquals(1, list.getAdapter().getItemCount());
        // No toast shows that no error came from a request that was dropped along the way.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachEndOfACategoryAsksForOnePageAndANewSearchDropsThePageOnItsWay() {
        server.addCopies("FRT001", 120);  // 122 fruits: three pages
        SearchActivity search = launch(SearchActivity.class, new Intent());
        EditText box = search.findViewById(R.id.txt_search);
        RecyclerView list = search.findViewById(R.id.rview);
        // Searching the category twice must still start at its first page, 50 rows, not add a
        // second page.
        for (int i = 0; i < 2; i++) {  // the category searched twice
            box.setText("Fresh Fruits");
            box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            waitFor("first page", () -> list.getAdapter().getItemCount() == 50);
        }
        list.smoothScrollToPosition(49);
        // At least 100 is awaited, so a duplicate page request would show as a count above 100
        // after the wait that follows.
        waitFor("second page", () -> list.getAdapter().getItemCount() >= 100);
        long settled = System.currentTimeMillis() + 500;
        waitFor("time for a page", () -> System.currentTimeMillis() > settled);
        assertEquals(100, list.getAdapter().getItemCount());

        // The page answer arrives after the Milk search has replaced the list. The final count of
        // 1 shows that the late page is not appended.
        search.loadNextPage();  // as the end of the list does; a new search comes before the answer
        box.setText("Milk");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("milk", () -> texts(search).contains("Fresh Milk"));
        long answered = System.currentTimeMillis() + 500;
        waitFor("time for the page", () -> System.currentTimeMillis() > answered);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The names of all the list's products. */
    private static Set<String> shownNames(RecyclerView list) {
        // Each position is bound into a fresh holder through the adapter, so rows that are off
        // screen, and therefore have no child view, are read too.
        Set<String> names = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(h, i);
            names.add(((android.widget.TextView) h.itemView.findViewById(R.id.txt_name)).getText().toString());
        }
        return names;
    }

    /** Waits until the cart's requests are answered and the server's cart is the one given. */
    private static void cartIs(String what, Map<String, Integer> expected) {
        // The cart is settled only when the cart manager has no requests pending and the server's
        // cart matches. Map.equals ignores entry order.
        waitFor(what, () -> CartManager.getInstance().getNumOfRequestsPending() == 0 && expected.equals(serverCart()));
    }
}
