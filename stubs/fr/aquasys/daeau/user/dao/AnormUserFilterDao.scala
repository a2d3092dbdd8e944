// Stand-in for the platform's outside library (fr.aquasys.daeau.user), which cannot be had here:
// the filters (tables filtres and filtres_utilisateurs) and the run of their SELECT.
package fr.aquasys.daeau.user.dao

import java.sql.Connection

import anorm.SqlParser.scalar
import anorm._
import fr.aquasys.daeau.user.domain.UserFilterWithLinks
import fr.aquasys.daeau.user.itf.UserFilterDao
import fr.aquasys.daeau.user.model.input.{FilterParameter, UserFilterInput}
import fr.aquasys.utils.DateTimeFormatUtil.datetimeFormat
import javax.inject.Inject
import org.joda.time.DateTime
import play.api.db.Database
import play.api.libs.json._

class AnormUserFilterDao @Inject()(implicit database: Database) extends UserFilterDao {
  override def getAllUsersOfFilter(module: String, code: String): Seq[String] = database.withConnection { implicit c =>
    SQL"select login from filtres_utilisateurs where module = $module and codeliste::text = $code".as(scalar[String].*)
  }

  override def getAll(login: String): List[UserFilterWithLinks] = database.withConnection { implicit c =>
    SQL"""select * from filtres f where f.login = $login or exists (select 1 from filtres_utilisateurs u
          where u.module = f.module and u.codeliste = f.codeliste and u.login = $login)
          order by f.module, f.codeliste""".as(UserFilterWithLinks.parser.*)
  }

  override def get(module: String, code: String): UserFilterWithLinks = database.withConnection { implicit c =>
    SQL"select * from filtres where module = $module and codeliste::text = $code"
      .as(UserFilterWithLinks.parser.singleOpt).getOrElse(UserFilterWithLinks(module, 0))
  }

  /** Parameters are named {name} in the request (Anorm placeholders) and bound as JDBC parameters. */
  override def execute(request: String, params: Seq[FilterParameter]): Seq[(JsValue, JsObject)] = database.withConnection { implicit c =>
    SQL(request).on(params.map(p => NamedParameter(p.name, bind(p.value))): _*).as(row.*)
      .map(r => (r.values.headOption.getOrElse(JsNull), r))
  }

  override def getList(request: String): Seq[JsObject] = database.withConnection { implicit c =>
    SQL"#$request".as(row.*)
  }

  override def insert(f: UserFilterInput): (Int, Int) = database.withTransaction { implicit c =>
    val code = SQL"select coalesce(max(codeliste), 0) + 1 from filtres where module = ${f.module}".as(scalar[Int].single)
    val inserted = SQL"""insert into filtres (module, codeliste, nom, login, selection, parametres)
          values (${f.module}, $code, ${f.name}, ${f.login}, ${f.filterSelection}, ${parameters(f)})""".executeUpdate()
    setUsers(f, code)
    (code, inserted)
  }

  override def update(f: UserFilterInput): Int = database.withTransaction { implicit c =>
    val updated = SQL"""update filtres set nom = ${f.name}, login = coalesce(${f.login}, login), selection = ${f.filterSelection},
          parametres = ${parameters(f)} where module = ${f.module} and codeliste = ${f.codeList}""".executeUpdate()
    if (updated > 0) setUsers(f, f.codeList.get)
    updated
  }

  override def delete(module: String, code: String): Int = database.withTransaction { implicit c =>
    SQL"delete from filtres_utilisateurs where module = $module and codeliste::text = $code".executeUpdate()
    SQL"delete from filtres where module = $module and codeliste::text = $code".executeUpdate()
  }

  private def parameters(f: UserFilterInput) = f.link_parameters.map(Json.toJson(_).toString)

  private def setUsers(f: UserFilterInput, code: Int)(implicit c: Connection): Unit = f.link_users.foreach { users =>
    SQL"delete from filtres_utilisateurs where module = ${f.module} and codeliste = $code".executeUpdate()
    users.foreach(u => SQL"insert into filtres_utilisateurs (module, codeliste, login) values (${f.module}, $code, $u)".executeUpdate())
  }

  private def bind(v: JsValue): ParameterValue = v match {
    case JsNumber(n) => n.bigDecimal
    case JsBoolean(b) => b
    case JsString(s) => s
    case JsArray(a) if a.forall(_.isInstanceOf[JsNumber]) => a.map(_.as[BigDecimal].bigDecimal).toList
    case JsArray(a) => a.map(x => x.asOpt[String].getOrElse(x.toString)).toList
    case JsNull => Option.empty[String]
    case o => o.toString
  }

  /** A row as a JSON object: column label -> value. */
  private val row: RowParser[JsObject] =
    SqlParser.folder(Json.obj())((o, v, m) => Right(o + (m.column.alias.getOrElse(m.column.qualified) -> json(v))))

  private def json(v: Any): JsValue = v match {
    case Some(x) => json(x)
    case null | None => JsNull
    case s: String => JsString(s)
    case b: Boolean => JsBoolean(b)
    case n: java.lang.Number => JsNumber(BigDecimal(n.toString))
    case d: java.util.Date => Json.toJson(new DateTime(d))
    case o => JsString(o.toString)
  }
}
