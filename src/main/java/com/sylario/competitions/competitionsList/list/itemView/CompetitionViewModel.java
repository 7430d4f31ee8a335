/*
 * Wraps a Competition and hands its prize, end stamp, title, logo URL and background URL to the
 * list item view as plain strings.
 */
package com.sylario.competitions.competitionsList.list.itemView;

import com.sylario.competitions.model.Competition;

public class CompetitionViewModel {

    private Competition competition;
    public CompetitionViewModel(Competition competition){
        this.competition = competition;

        System.out.println(this.competition);
    }

    public String prize(){
        return competition.getPrize();
    }

    /**
     * Returns the end stamp exactly as the model stores it, with no formatting.
     */
    public String dueTime(){
        return competition.getStampEnd();
    }

    public String title(){
        return competition.getTitle();
    }

    public String logo(){
        return competition.getLogoUrl();
    }

    public String background(){
        return competition.getBackgroundUrl();
    }


}
