/*
 * Saves followed tag names to TagsDB, then queues an UpdateTagJob. fromTagName removes every '#',
 * so "#shoes" becomes "shoes", and the constructor copies the list it is given.
 */
package talmefen.shoptap.talmefen.services;

import java.util.ArrayList;

import talmefen.shoptap.talmefen.MainApplication;
import talmefen.shoptap.talmefen.databases.TagsDB;
import talmefen.shoptap.talmefen.jobs.UpdateTagJob;

public class TagFollowService {
    private ArrayList<String> mTagNames;

    public static TagFollowService fromTagName(String tagName) {
        String cleanedTagName = tagName.replace("#", "");
        ArrayList<String> tagNames = new ArrayList<>();
        tagNames.add(cleanedTagName);
        return new TagFollowService(tagNames);
    }

    public TagFollowService(ArrayList<String> tagNames) {
        mTagNames = new ArrayList<>(tagNames);
    }

    public void post() {
        TagsDB.syncTagNamesState(mTagNames);
        MainApplication.getJobManager().addJob(new UpdateTagJob());
    }
}
