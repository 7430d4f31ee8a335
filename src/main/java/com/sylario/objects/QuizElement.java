/*
 * Builds a quiz from a JSON object whose "quiz" array holds question objects, each read into a
 * QuestionElement with its text, difficulty, time and answer strings. The type-only constructor
 * builds a quiz with no questions read.
 */
package com.sylario.objects;

import com.brirenex.cavagrande.objects.Element;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuizElement extends Element {
    public ArrayList<QuestionElement> questionElements;

    public QuizElement(String type) {
        super(type);
    }

    public QuizElement(JSONObject object) throws JSONException {
        super(object);
        // getJSONArray throws when "quiz" is missing, and a single question that fails to parse
        // makes the whole quiz constructor throw.
        JSONArray quizArray = object.getJSONArray("quiz");
        for (int i = 0; i < quizArray.length(); i++) {
            // The list is created on the first question, so an empty "quiz" array leaves
            // questionElements null rather than an empty list; callers must check for null.
            if (this.questionElements == null) {
                this.questionElements = new ArrayList<>();
            }
            this.questionElements.add(new QuestionElement(quizArray.getJSONObject(i)));
        }
    }

    public static class QuestionElement extends Element {
        public ArrayList<String> answers = new ArrayList<>();
        public Integer difficulty;
        public String question;
        public Integer time;

        public QuestionElement(JSONObject object) throws JSONException {
            super(object);
            // The opt getters fill defaults instead of throwing: an absent question gives an empty
            // string, and an absent difficulty or time gives 0, boxed into the Integer fields.
            this.question = object.optString("question");
            this.difficulty = object.optInt("difficulty");
            this.time = object.optInt("time");
            // A missing "answers", or one that is not an array, gives no answers. answers starts
            // empty, unlike questionElements, so a question without answers lists none.
            JSONArray answersArray = object.optJSONArray("answers");
            for (int i = 0; answersArray != null && i < answersArray.length(); i++) {
                if (this.answers == null) {
                    this.answers = new ArrayList<>();
                }
                this.answers.add(answersArray.getString(i));
            }
        }
    }
}
