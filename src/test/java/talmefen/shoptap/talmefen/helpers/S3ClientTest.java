package talmefen.shoptap.talmefen.helpers;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import talmefen.shoptap.talmefen.AppHost;
import talmefen.shoptap.talmefen.AppTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The upload path the zine and poll screens rest on: S3Client through the AWS stand-in.
 */
public class S3ClientTest extends AppTest {

    /**
     * Two files of several blocks each: progress starts at -1 ("started"), then climbs to 100 and
     * never past it; each URL comes with its file's position, and the stored object is the file.
     */
    @Test
    public void uploadsReportProgressUpToAHundredAndEachUrl() throws Exception {
        List<File> files = Arrays.asList(file("first", 200000), file("second", 150000));
        List<Integer> progress = new ArrayList<>();
        String[] urls = new String[2];
        new S3Client().resizeAndUploadMultiple(new ArrayList<>(files), new S3Client.S3ResponseHandler() {
            @Override
            public void onSuccess(String url, int position) {
                urls[position] = url;
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }

            @Override
            public void onUpdate(int value) {
                progress.add(value);
            }
        });
        // Each transfer reports its progress before its completion.
        AppHost.waitUntil("both uploads", () -> urls[0] != null && urls[1] != null);

        assertEquals(-1, (int) progress.get(0));
        for (int i = 1; i < progress.size(); i++) {
            assertTrue("progress " + progress, progress.get(i) >= progress.get(i - 1) && progress.get(i) <= 100);
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
        for (int i = 0; i < 2; i++) {
            File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(),
                    "s3/static-production.storefront.example/" + urls[i].substring(urls[i].indexOf("/app/") + 1));
            assertArrayEquals(Files.readAllBytes(files.get(i).toPath()), Files.readAllBytes(stored.toPath()));
        }
    }

    private static File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
        Files.write(file.toPath(), bytes);
        return file;
    }
}
