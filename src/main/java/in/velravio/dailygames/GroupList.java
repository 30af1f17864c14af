/*
 * Plain data holder for one group row, read directly by GroupListAdapter.
 */
package in.velravio.dailygames;

public class GroupList {
    String groupUniqueID;
    String groupLocalID;
    String groupName;
    String groupImageID;
    String unReadCount;
}
