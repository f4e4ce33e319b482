package co.midalor.sdk.internal.dao;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * Entity mapped to table LEADERBOARD_VIEW.
 */
public class LeaderboardView {

    private Long id;
    private String leaderboardKey;
    private Integer qPage;
    private Integer qPageSize;
    private String qUserUuid;
    private Integer qScore;
    private Integer qAdjacent;
    private Boolean qIsFriends;

    /** Used to resolve relations */
    private DaoSession daoSession;

    /** Used for active entity operations. */
    private LeaderboardViewDao myDao;

    private List<Score> scoreList;

    public LeaderboardView() {
    }

    public LeaderboardView(Long id, String leaderboardKey, Integer qPage, Integer qPageSize, String qUserUuid, Integer qScore, Integer qAdjacent, Boolean qIsFriends) {
        this.id = id;
        this.leaderboardKey = leaderboardKey;
        this.qPage = qPage;
        this.qPageSize = qPageSize;
        this.qUserUuid = qUserUuid;
        this.qScore = qScore;
        this.qAdjacent = qAdjacent;
        this.qIsFriends = qIsFriends;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getLeaderboardViewDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLeaderboardKey() {
        return leaderboardKey;
    }

    public void setLeaderboardKey(String leaderboardKey) {
        this.leaderboardKey = leaderboardKey;
    }

    public Integer getQPage() {
        return qPage;
    }

    public void setQPage(Integer qPage) {
        this.qPage = qPage;
    }

    public Integer getQPageSize() {
        return qPageSize;
    }

    public void setQPageSize(Integer qPageSize) {
        this.qPageSize = qPageSize;
    }

    public String getQUserUuid() {
        return qUserUuid;
    }

    public void setQUserUuid(String qUserUuid) {
        this.qUserUuid = qUserUuid;
    }

    public Integer getQScore() {
        return qScore;
    }

    public void setQScore(Integer qScore) {
        this.qScore = qScore;
    }

    public Integer getQAdjacent() {
        return qAdjacent;
    }

    public void setQAdjacent(Integer qAdjacent) {
        this.qAdjacent = qAdjacent;
    }

    public Boolean getQIsFriends() {
        return qIsFriends;
    }

    public void setQIsFriends(Boolean qIsFriends) {
        this.qIsFriends = qIsFriends;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Score> getScoreList() {
        if (scoreList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ScoreDao targetDao = daoSession.getScoreDao();
            List<Score> scoreListNew = targetDao._queryLeaderboardView_ScoreList(id);
            synchronized (this) {
                if(scoreList == null) {
                    scoreList = scoreListNew;
                }
            }
        }
        return scoreList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetScoreList() {
        scoreList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
