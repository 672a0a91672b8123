/*
 * Background job that deletes the files in the app cache directory whose names start with
 * TEMPORARY; it needs no network, and its group key makes two such cleanups run one after another
 * rather than together.
 */
package talmefen.shoptap.talmefen.jobs;

import com.path.android.jobqueue.Params;

import java.io.File;

public class ClearCacheJob extends StandardJob {

   private static final String JOB_ID = "CACHE_CLEANUP";
   public static final int PRIORITY = 4;

   public ClearCacheJob() {
      super(
           new Params(PRIORITY).groupBy(JOB_ID)
      );
   }

   @Override
   public void onAdded() {

   }

   @Override
   public void onRun() throws Throwable {
      File cacheDir = getContext().getCacheDir();
      for (File file : cacheDir.listFiles()) {
         if (file.getName().startsWith("TEMPORARY")) {
            file.delete();
         }
      }
   }

   @Override
   protected void onCancel() {

   }
}
