/*
 * Robolectric tests for the admin screens: payment requests at two levels, the secondary panel's
 * paid toggle, the slide uploader and the registration code writer. Each test seeds records at
 * database paths, builds one activity and drives it through row clicks and dialog confirms. It
 * then reads the paths back and counts listeners to check what was written, removed and left
 * listening. request() builds one full payment request record, and list() fetches a RecyclerView
 * after passing it through rows().
 */
package com.zalbezo.thegateconsult;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zalbezo.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdminTest extends AppTestCase {

    /**
     * rows() is called only for its effect on the list; its texts are dropped, and callers then
     * use findViewByPosition on the returned list.
     */
    private static RecyclerView list(Activity a, int id) {
        RecyclerView list = a.findViewById(id);
        rows(list);
        return list;
    }

    private static Map<String, Object> request(String amount, String name) {
        return map("amount", amount, "name", name, "email", name + "@example.com", "phone", "080", "bank", "Zed Bank",
                "bank_account", "0123", "youcode", "Y1", "country", "NG", "encash_type", "primary", "state", "Lagos");
    }

    @Test
    public void paymentRequestsShowDetailsAndOkSettlesThem() {
        seed("primary_encash/NG-1", request("5000", "Ada"));
        seed("primary_encash/NG-2", request("700", "Bo"));
        // NG-1 has records at both levels under mobile_register, so the test can show that
        // settling a primary request removes only first_level.
        seed("mobile_register/NG-1/first_level/k1", map("name", "Cy"));
        seed("mobile_register/NG-1/second_level/k2", map("name", "Di"));
        MgtPaymentRequest page = Robolectric.buildActivity(MgtPaymentRequest.class).setup().get();
        idle();
        RecyclerView rows = list(page, R.id.list_payment_request);
        // Rows keep the seeded order: NG-1 at position 0, NG-2 at position 1.
        assertEquals("NG-2", text(rows.getLayoutManager().findViewByPosition(1), R.id.paymentCode));
        rows.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        assertEquals("5000", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        assertEquals("Name: Ada\nEmail: Ada@example.com\nPhone: 080\nBank: Zed Bank\nAccount No: 0123\nYoucode: Y1\nCountry: NG",
                dialogText(cn.pedant.SweetAlert.R.id.content_text));
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        // Settling empties the amount rather than removing the request, which is why the list
        // still has two rows afterwards.
        assertEquals("", read("primary_encash/NG-1/amount"));
        assertNull(read("mobile_register/NG-1/first_level"));
        assertEquals("Di", read("mobile_register/NG-1/second_level/k2/name"));
        assertEquals("Successfully Deleted Information!", latestToast());
        assertEquals(2, list(page, R.id.list_payment_request).getAdapter().getItemCount());
    }

    @Test
    public void paymentRowsReadTheRequestOnceAndARecycledRowShowsOnlyItsOwnCode() {
        seed("primary_encash/NG-1", request("5000", "Ada"));
        // NG-2 has an empty amount, which the test expects to leave its code blank.
        seed("primary_encash/NG-2", request("", "Bo"));
        MgtPaymentRequest page = Robolectric.buildActivity(MgtPaymentRequest.class).setup().get();
        idle();
        RecyclerView rows = list(page, R.id.list_payment_request);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // One holder is bound to position 0 and then to position 1, as a recycled row would be.
        // After both binds it must show NG-2's blank code, not NG-1's.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(holder, 0);
        idle();
        adapter.bindViewHolder(holder, 1);
        idle();
        assertEquals("", text(holder.itemView, R.id.paymentCode));
        // No listener is left on NG-1's amount after binding, so a row reads its request once and
        // stops.
        assertEquals(0, listeners("primary_encash/NG-1/amount"));
        rows.getLayoutManager().findViewByPosition(0).performClick();
        idle();
        assertEquals("5000", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        // Opening the dialog also leaves nothing listening on NG-1.
        assertEquals(0, listeners("primary_encash/NG-1"));
        // the request is withdrawn while its dialog is open
        seed("primary_encash/NG-1", null);
        assertEquals(1, list(page, R.id.list_payment_request).getAdapter().getItemCount());
    }

    @Test
    public void switchLevelListsAndSettlesSecondaryRequests() {
        seed("primary_encash/NG-1", request("5000", "Ada"));
        seed("secondary_encash/NG-3", request("900", "Eve"));
        seed("mobile_register/NG-3", map("first_level", map("k1", map("name", "Cy")), "second_level", map("k2", map("name", "Di"))));
        ActivityController<MgtPaymentRequest> screen = Robolectric.buildActivity(MgtPaymentRequest.class).setup();
        MgtPaymentRequest page = screen.get();
        idle();
        // switchLevel(null) toggles between the primary and secondary levels; the first call shows
        // secondary.
        page.switchLevel(null);
        idle();
        // a new primary request while the secondary level is shown leaves its rows as they are
        seed("primary_encash/NG-2", request("700", "Bo"));
        idle();
        RecyclerView rows = list(page, R.id.list_payment_request);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getLayoutManager().findViewByPosition(0);
        assertEquals("NG-3", text(row, R.id.paymentCode));
        row.performClick();
        idle();
        assertEquals("900", dialogText(cn.pedant.SweetAlert.R.id.title_text));
        latestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        idle();
        // Settling a secondary request empties its amount, leaves the primary request alone, and
        // removes second_level rather than first_level under the matching mobile_register code.
        assertEquals("", read("secondary_encash/NG-3/amount"));
        assertEquals("5000", read("primary_encash/NG-1/amount"));
        assertNull(read("mobile_register/NG-3/second_level"));
        assertEquals("Cy", read("mobile_register/NG-3/first_level/k1/name"));
        // only the shown level is listened to, and closing the panel stops that too
        page.switchLevel(null);
        page.switchLevel(null);
        idle();
        assertEquals(0, listeners("primary_encash"));
        assertEquals(1, listeners("secondary_encash"));
        screen.pause().stop().destroy();
        assertEquals(0, listeners("primary_encash") + listeners("secondary_encash"));
    }

    @Test
    public void secondaryPanelTogglesPaidAndRereadsTheList() {
        // paid 0 is shown as PENDING... and paid 1 as PAID.
        seed("mobile_register/NG-1/second_level/k1", map("name", "Ada", "email", "a@example.com", "bank", "Zed",
                "accName", "Ada L", "accNumber", "01", "phone", "080", "paid", "0"));
        seed("mobile_register/NG-2/second_level/k2", map("name", "Bo", "paid", "1"));
        SecondaryPanel panel = Robolectric.buildActivity(SecondaryPanel.class).setup().get();
        idle();
        View row = list(panel, R.id.mgtList).getLayoutManager().findViewByPosition(0);
        assertEquals("Ada", text(row, R.id.mgtName));
        assertEquals("Ada L", text(row, R.id.mgtAccountName));
        assertEquals("PENDING...", text(row, R.id.mgtPaid));
        // The label changes at the click itself, before idle(); the database value changes only
        // once the looper runs.
        row.findViewById(R.id.mgtPaid).performClick();
        assertEquals("PAID", text(row, R.id.mgtPaid));
        idle();
        assertEquals("1", read("mobile_register/NG-1/second_level/k1/paid"));
        // The row is fetched again because the list is reread after the write. The second click
        // sets paid back to 0 and leaves NG-2's record as it was.
        row = list(panel, R.id.mgtList).getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.mgtPaid).performClick();
        assertEquals("PENDING...", text(row, R.id.mgtPaid));
        idle();
        assertEquals("0", read("mobile_register/NG-1/second_level/k1/paid"));
        assertEquals("1", read("mobile_register/NG-2/second_level/k2/paid"));
    }

    @Test
    public void adsUploaderOpensOnlyForThePasscodeAndUploadsSlides() {
        Activity a = Robolectric.buildActivity(AdsUploader.class).setup().get();
        idle();
        ((EditText) a.findViewById(R.id.email)).setText("guess");
        // A wrong passcode leaves the upload form hidden.
        a.findViewById(R.id.btn_val_continue).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.slide_upload_container).getVisibility());
        ((EditText) a.findViewById(R.id.email)).setText("ADMIN_PASSCODE");
        a.findViewById(R.id.btn_val_continue).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.slide_upload_container).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_container).getVisibility());
        ((EditText) a.findViewById(R.id.title)).setText("Pitch");
        ((EditText) a.findViewById(R.id.content)).setText("Say it short");
        ((EditText) a.findViewById(R.id.image_url)).setText("https://img.example/p.png");
        ((EditText) a.findViewById(R.id.slide_number)).setText("4");
        // The upload writes one new child under SLIDES that holds exactly the four fields as
        // strings, the slide number included.
        a.findViewById(R.id.btn_upload_slide).performClick();
        idle();
        Map<?, ?> slides = (Map<?, ?>) read("SLIDES");
        assertEquals(1, slides.size());
        assertEquals(map("title", "Pitch", "intro_text", "Say it short", "intro_image", "https://img.example/p.png", "number", "4"),
                slides.values().iterator().next());
        assertEquals("Successfully Uploaded the Slides", latestToast());
    }

    @Test
    public void regTokenWritesStateCodesUnused() {
        RegToken a = Robolectric.buildActivity(RegToken.class).setup().get();
        // One click writes 1500 entries under ref_code, each with used set to the string false.
        a.findViewById(R.id.uploadState).performClick();
        idle();
        Map<?, ?> codes = (Map<?, ?>) read("ref_code");
        assertEquals(1500, codes.size());
        java.util.Set<Object> seen = new java.util.HashSet<>();
        for (Object c : codes.values()) {
            assertEquals("false", ((Map<?, ?>) c).get("used"));
            seen.add(((Map<?, ?>) c).get("code"));
        }
        // Collecting the codes into a set shows that all 1500 differ; three sample codes are
        // checked to be among them.
        assertEquals(1500, seen.size());
        assertTrue(seen.contains("NG-10001-KW") && seen.contains("NG-10500-ON") && seen.contains("NG-10250-OY"));
    }
}
