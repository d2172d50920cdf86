/*
 * Reads the member object of a reply as a map of string keys to string values and, on the first
 * getQuestions call, builds one SSecretQuestion per entry from its key and value.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;
import java.util.Map;

public class SecretQuestionResponse extends MgBaseResponse{
		
	@SerializedName("member")
	private Map<String, String> questionsMap;
	
	private ArrayList<SSecretQuestion> mQuestions;
	
	public ArrayList<SSecretQuestion> getQuestions() {
		// The list is built once and cached, so later changes to questionsMap are not seen; if
		// member was absent, questionsMap is null and the loop throws NullPointerException.
		if (mQuestions==null){
			mQuestions = new ArrayList<SSecretQuestion>();
			for (Map.Entry<String, String> entry : questionsMap.entrySet()){
				String key = entry.getKey();
				String value = entry.getValue();
				SSecretQuestion question = new SSecretQuestion(key, value);
				mQuestions.add(question);
			}
		}
		return mQuestions;
	}


}
