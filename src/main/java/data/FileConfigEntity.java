/*
 * Parses a JSON string once in the constructor and reads its data field. getFileUrl parses that
 * data value again as a JSON object and returns its file_url. Any parse or lookup failure is
 * printed and yields an empty string.
 */
package data;

import org.json.JSONObject;

/**
 *  config file
 * */
public class FileConfigEntity {

    private String META="meta";
    private String ERROR_CODE="error_code";
    private String ERROR_MESSAGE="error_message";
    private String DATA="data";

    private String FILE_URL="file_url";

    private JSONObject result;

    /**
     * On invalid JSON result stays null, which both getters check before reading.
     */
    public FileConfigEntity(String source){
        try {
            result=new JSONObject(source);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public String getData(){
        try{
            if(result!=null&&result.has(DATA)){
                return result.getString(DATA);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return "";
    }

    public String getFileUrl(){

        try{
            if(result!=null&&result.has(DATA)){
                String data=result.getString(DATA);

                JSONObject json=new JSONObject(data);

                if(json.has(FILE_URL)){
                    return json.getString(FILE_URL);
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

        return "";
    }


}
