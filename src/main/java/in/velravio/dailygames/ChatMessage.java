/*
 * Plain data holder for one chat row; Chatadapter reads its fields directly.
 */
package in.velravio.dailygames;

public class ChatMessage {
    int id;
    String memberID;
    String memberName;
    String groupID;
    String mediaID;
    String timeStamp;
    String chatMessage;
    String photoID;
    String filePath;
}
